/*
 * Holds the short-play detail page's data. init wires the view's buttons and scroll listener and
 * loads the play from the starting intent. load shows the intent's values at once, then fires two
 * GETs: the detail request merges server fields into that same object, and the recommend request
 * fills recommendData. Every request goes through a private get or changeCollect and is kept in
 * channels, so onDestroy can cancel it. Callbacks may arrive off the main thread, so each LiveData
 * write is moved onto the UI thread.
 */
package com.torbedor.app.shortplay.player.ui.vm

import android.content.Intent
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.alibaba.fastjson.JSON
import com.torbedor.app.shortplay.player.bean.PlayInfoResponseBean
import com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity
import com.torbedor.app.shortplay.player.utils.IShortPlayDetailView
import com.torbedor.app.shortplay.player.utils.ReportUtils
import com.torbedor.app.track.ITrackPage
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpChannel
import com.torbedor.net.HttpEvent
import com.torbedor.utils.ToastUtil
import org.json.JSONObject

/**
 * Data of the short-play detail page: the play from the intent, then its details (collected,
 * episode count) and related plays from the server; collecting and uncollecting; the title shows
 * once the page is scrolled.
 */
class ShortPlayDetailViewModel(
    private val activity: FragmentActivity,
    private val view: IShortPlayDetailView,
    private val track: ITrackPage?
) : LifecycleObserver {

    /**
     * load sets a new object here. fetchDetail later updates that same object in place and sets it
     * again.
     */
    val playInfoResponseBean = MutableLiveData<PlayInfoResponseBean>()
    val recommendData = MutableLiveData<List<PlayInfoResponseBean>>()
    /**
     * Written only after the server accepts a collect or uncollect. The detail response writes the
     * collected field of playInfoResponseBean instead.
     */
    val isCollect = MutableLiveData<Boolean>()
    val isShowPageTitle = MutableLiveData<Boolean>()

    val playDetailController = PlayDetailController(activity)

    /**
     * Every request this object starts, kept so onDestroy can cancel them. Entries are not removed
     * before then.
     */
    private val channels = ArrayList<HttpChannel>()
    /**
     * fetchRecommend reads this, so load sets it before starting that request.
     */
    private var requestId: String = ""

    init {
        // The collect button sends true and the collected button sends false, which means
        // uncollect.
        view.setBtnCollectClickListener(View.OnClickListener { changeCollect(true) })
        view.setBtnCollectedClickListener(View.OnClickListener { changeCollect(false) })
        view.setFinishClickListener(View.OnClickListener { activity.finish() })
        val titleOffset = Util.dipToPixel2(100)
        // show is recomputed on each scroll event. The value is set only when it differs, so
        // observers hear only the crossings of titleOffset, not every scroll step.
        view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val show = scrollY > titleOffset
            if (isShowPageTitle.value != show) {
                isShowPageTitle.value = show
            }
        })
        // Runs from init, so the intent's data is shown as soon as the model exists.
        load(activity.intent)
    }

    /**
     * The activity has to forward its new intent here. The shown play is replaced and new requests
     * start.
     */
    fun onNewIntent(intent: Intent?) {
        load(intent)
    }

    /**
     * Runs only once this object is added as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        for (channel in channels) {
            channel.cancel()
        }
        channels.clear()
    }

    private fun load(intent: Intent?) {
        // A null intent keeps whatever is already shown.
        if (intent == null) return
        val info = PlayInfoResponseBean()
        val playId = intent.getStringExtra(ShortPlayDetailActivity.PARAM_PLAY_ID) ?: ""
        // An id that is not a number, such as "abc", becomes 0, but the requests still start
        // because playId is not empty.
        info.id = playId.toLongOrNull() ?: 0L
        info.name = intent.getStringExtra(ShortPlayDetailActivity.PARAM_PLAY_NAME)
        info.episodeId = intent.getIntExtra(ShortPlayDetailActivity.PARAM_EPISODE_ID, 0)
        info.episodeName = intent.getStringExtra(ShortPlayDetailActivity.PARAM_EPISODE_NAME)
        info.currentOrder = intent.getIntExtra(ShortPlayDetailActivity.PARAM_EPISODE_ORDER, 1)
        // A missing count or order defaults to 1, matching the bean's default.
        info.current_count = intent.getIntExtra(ShortPlayDetailActivity.PARAM_TOTAL_COUNT, 1)
        info.introduce = intent.getStringExtra(ShortPlayDetailActivity.PARAM_INTRODUCE)
        info.cover = intent.getStringExtra(ShortPlayDetailActivity.PARAM_COVER)
        info.recommendType = intent.getStringExtra(ShortPlayDetailActivity.PARAM_RECOMMEND_TYPE)
        requestId = intent.getStringExtra(ShortPlayDetailActivity.PARAM_REQUEST_ID) ?: ""
        // Shown before any request, so the page has content while the network is slow or failing.
        playInfoResponseBean.value = info
        // Without a play id only the intent's values are shown, and no request is made.
        if (playId.isEmpty()) return
        // The detail request uses the parsed id, while the recommend request uses the id string as
        // given.
        fetchDetail(info)
        fetchRecommend(playId)
    }

    /** Merges the server's view of the play (collected, episode count, chain) into the shown one. */
    private fun fetchDetail(shown: PlayInfoResponseBean) {
        get(URL.URL_SHORT_PLAY_DETAIL + "play_id=" + shown.id) { body ->
            val detail = JSON.parseObject(body.toString(), PlayInfoResponseBean::class.java) ?: return@get
            // collected always comes from the server. Count and chain are taken only when the
            // server has them, and cover, introduction and name only fill gaps: an intent name "A"
            // stays "A" even if the server says "B".
            shown.isCollected = detail.isCollected
            detail.current_count?.let { shown.current_count = it }
            detail.chain_id?.let { shown.chain_id = it }
            if (shown.cover.isNullOrEmpty()) shown.cover = detail.cover
            if (shown.introduce.isNullOrEmpty()) shown.introduce = detail.introduce
            if (shown.name.isNullOrEmpty()) shown.name = detail.name
            // LiveData.setValue dispatches even for the same reference, which is what makes
            // observers see these in-place changes.
            playInfoResponseBean.value = shown
        }
    }

    private fun fetchRecommend(playId: String) {
        get(URL.URL_SHORT_PLAY_RECOMMEND + "play_id=" + playId + "&request_id=" + requestId) { body ->
            val list = JSON.parseArray(body.toString(), PlayInfoResponseBean::class.java)
            // A null parse becomes an empty list, so observers clear the list rather than keep
            // stale rows.
            recommendData.value = list ?: emptyList()
        }
    }

    private fun changeCollect(collect: Boolean) {
        // A click before any play is loaded does nothing.
        val info = playInfoResponseBean.value ?: return
        val params = LinkedHashMap<String, String>()
        params["play_id"] = info.id.toString()
        params["collect"] = if (collect) "1" else "0"
        // Signing runs after both parameters are in the map and before it is encoded into the
        // request body.
        PluginRely.addSignParam(params)
        val channel = PluginRely.postUrlString(false, URL.appendURLParam(URL.URL_SHORT_PLAY_COLLECT),
            object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(eventType: Int, data: Any?, vararg args: Any) {
                    // Success needs a string event whose JSON has code 0. Null data parses as {}
                    // and gives code -1, and bad JSON gives false.
                    val ok = eventType == HttpEvent.EVENT_STRING && try {
                        JSONObject(data?.toString() ?: "{}").optInt("code", -1) == 0
                    } catch (e: Exception) {
                        false
                    }
                    // The listener may run off the main thread, while LiveData.setValue requires
                    // the main thread.
                    PluginRely.runOnUiThread {
                        if (ok) {
                            info.isCollected = collect
                            isCollect.value = collect
                            trackCollect(info, collect)
                        } else if (eventType == HttpEvent.EVENT_ERROR || eventType == HttpEvent.EVENT_STRING) {
                            ToastUtil.centerShow(if (collect) "收藏失败，请稍后重试" else "取消收藏失败，请稍后重试")
                        }
                    }
                }
            }, null, Util.getUrledParamStr(params))
        // Kept so onDestroy can cancel a collect request that is still running.
        channels.add(channel)
    }

    private fun trackCollect(info: PlayInfoResponseBean, collect: Boolean) {
        // Tracking errors are swallowed, so they never affect the collect result already applied.
        // With a null track, org.json's put with a null value leaves out page and page_type.
        try {
            val json = JSONObject()
            json.put("page", track?.getPageName())
            json.put("page_type", track?.getPageType())
            json.put("content", if (collect) "收藏" else "取消收藏")
            json.put("play_id", info.id.toString())
            SensorsDataHelper.trackEvent2("click_content", json)
        } catch (e: Exception) {
        }
    }

    /** GET url; the body ({code: 0, body}) is handed to onBody on the UI thread. */
    private fun get(url: String, onBody: (Any) -> Unit) {
        val channel = PluginRely.getUrlString(false, URL.appendURLParam(url), object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(eventType: Int, data: Any?, vararg args: Any) {
                // onBody is never called for events that are not strings. Error events are
                // reported to the monitor, and any other event is ignored.
                if (eventType != HttpEvent.EVENT_STRING) {
                    if (eventType == HttpEvent.EVENT_ERROR) ReportUtils.monitorToServer("request failed $url", "short_play_detail", null)
                    return
                }
                try {
                    val json = JSONObject(data?.toString() ?: "")
                    // A missing or nonzero code, or a missing body, drops the response without
                    // calling onBody.
                    if (json.optInt("code", -1) != 0) return
                    val body = json.opt("body") ?: return
                    // onBody runs on the UI thread because both callers write LiveData.
                    PluginRely.runOnUiThread { onBody(body) }
                } catch (e: Exception) {
                    // Reached when the response text is not a JSON object.
                    ReportUtils.monitorToServer("parse failed $url", "short_play_detail", null)
                }
            }
        })
        channels.add(channel)
    }
}
