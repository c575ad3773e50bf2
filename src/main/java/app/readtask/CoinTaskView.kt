/*
 * Builds the end-of-chapter banner that shows a coin amount and, when tapped, opens a welfare
 * page, asking for login first if needed. getOrCreateView inflates the banner once into a
 * FrameLayout kept in rootView. The count text is only written during inflation and by
 * refreshCoinCount. So bindAmount must come before the first inflation, or be followed by
 * refreshCoinCount. bindBook stores the book id that the tracking events carry, and those events
 * are sent only while the task layout is visible. release drops rootView and activity, so the next
 * getOrCreateView builds a new banner.
 */
package app.readtask

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.dync.PluginLauncher
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.NetworkUtil
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
章尾金币
 */
class CoinTaskView : View.OnClickListener {
    var rootView: FrameLayout? = null
    private var taskLayout: ConstraintLayout? = null
    private var coinCountView: TextView? = null

    /**
     * Used by openWelfare as the page launcher's host; set by inflateView and cleared by release.
     */
    var activity: Activity? = null
    private var bookId: String? = null


    /**
     * Shown inside the coin count text; stays empty until bindAmount runs.
     */
    var amount:String? = ""
    /**
     * A null or empty value makes openWelfare fall back to URL_WELFARE_DEFAULT.
     */
    var welfareUrl:String? = ""

    private fun trackEvent(event: String) {
        // Events are sent only when the layout exists and is VISIBLE, so calls made before
        // inflation or while it is hidden are dropped.
        taskLayout?.let {layout->
            if(layout.visibility == View.VISIBLE){
                try {
                    val json = JSONObject()
                    json.put("position", "阅读页章尾回归礼banner入口")
                    json.put("book_id", bookId)
                    LOG.D("UserThirtyTask_event","回流任务-章尾-->触发布点："  + event+"--》" +json)
                    MineRely.sensorsTrack(event, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    private fun openWelfare(){
        val bundle = Bundle()
        bundle.putBoolean("newActivity", true)
        bundle.putString("event_parameter_page", "福利")
        val sb = StringBuilder()
        if (welfareUrl.isNullOrEmpty()) sb.append(URL.URL_WELFARE_DEFAULT) else sb.append(welfareUrl)
        // The welfare parameters and page_origin=reader are always joined with '&' after the base
        // URL.
        sb.append("&").append(MainTabConfig.getWelfareParam()).append("&page_origin=reader")
        PluginLauncher.openPage(true, activity, sb.toString(), bundle, 0x00003008, true)
    }

    fun getOrCreateView(activity: Activity): View {
        // rootView stays set until release, so repeated calls return the same banner.
        if (this.rootView == null) inflateView(activity)
        return this.rootView!!
    }

    fun inflateView(activity: Activity) {
        this.activity = activity
        rootView = FrameLayout(activity)
        // The layout is inflated into the new FrameLayout, which becomes the root that
        // getOrCreateView returns.
        View.inflate(activity, R.layout.improve_active_usr_cpend_layout, rootView!!)
        taskLayout = rootView!!.findViewById(R.id.Id_approve_active_task_layout)
        // The banner gets a 35dp-radius background and the button a 15dp-radius white one, both
        // built in code.
        taskLayout?.background =
            Util.getShapeRoundBg(0, 0, Util.dipToPixel4(35.0f), Color.parseColor("#FA514B"))
        val btnApprove = rootView!!.findViewById<TextView>(R.id.Id_active_cpend_btn)
        btnApprove?.background = Util.getShapeRoundBg(0,0, Util.dipToPixel4(15.0f),Color.parseColor("#FFFFFF"))
        coinCountView = rootView!!.findViewById(R.id.Id_active_cpend_coin_count)
        taskLayout!!.setOnClickListener(this)
        // Writes the currently stored amount, so a bindAmount made before inflation shows up
        // straight away.
        refreshCoinCount()
    }

    fun trackReadClick() {
        trackEvent("click_read_content")
    }

    fun release() {
        this.rootView = null
        this.activity = null
    }

    /**
     * Each call sends an exposure event, but only if the banner is visible, and always increments
     * the expose count.
     */
    fun bindBook(bookId: String) {
        this.bookId = bookId
        trackEvent("get_read_content")
        ReadTaskManager.getInstance().increaseImproveExposeCount()
    }

    fun setDimmed(dimmed: Boolean) {
        // Alpha 0.55 when dimmed, fully opaque otherwise.
        taskLayout?.alpha = if (dimmed) 0.55f else 1f
    }

    /**
     * Only stores the values: the text changes on the next refreshCoinCount and the URL is read on
     * the next tap.
     */
    fun bindAmount(amount: String, welfareUrl: String?) {
        this.amount = amount
        this.welfareUrl = welfareUrl
    }

    fun refreshCoinCount() {
        // Dimming follows night mode again on every refresh.
        setDimmed(PluginRely.getEnableNight())
        coinCountView?.let {
            // For example, amount "50" shows 共50金币; if amount is null, string concatenation writes
            // "null".
            it.text = "共" + amount + "金币"
        }
    }

    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (v == taskLayout) {
            // When offline, a toast is shown and the method stops before the click is tracked or
            // any page opens.
            val noNetwork = NetworkUtil.isNetworkUnavailable()
            if (noNetwork) {
                APP.showToast(R.string.net_error_tips)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            // The click is tracked before the login check, so it counts even if the user then
            // abandons login.
            trackReadClick()
            val loginSuccess = PluginRely.isLoginSuccess()
            if(loginSuccess){
                openWelfare()
            }else{
                val bundle = Bundle()
                bundle.putString("loginTriggerPosition","拉活任务章尾")
                // When the user is not logged in, the welfare page opens only from the login
                // callback.
                MineRely.login(APP.getCurrActivity(),bundle, {
                    openWelfare()
                },null)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
