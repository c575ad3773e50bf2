/*
 * Shows the detail screen for one short play, with its cover, intro, episode selector,
 * recommendations and collect buttons. onCreate tints the screen, binds the views, then builds
 * ShortPlayDetailViewModel, passing the activity twice, and registers it as a lifecycle observer.
 * Data flows one way: the view model publishes LiveData for play info, recommendations, collect
 * state and title visibility, and the observers here redraw the matching views. The
 * IShortPlayDetailView setters let other code attach click and scroll listeners to views bound in
 * initView. Other screens open this one through gotoShortPlayDetailPage, which packs the play's
 * fields into intent extras.
 */
package com.torbedor.app.shortplay.player.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.vellelor.iReaderFree.R
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.app.shortplay.player.bean.PlayInfoResponseBean
import com.torbedor.app.shortplay.player.ui.view.DetailIntro
import com.torbedor.app.shortplay.player.ui.view.DetailSelections
import com.torbedor.app.shortplay.player.ui.view.DetailSuggestions
import com.torbedor.app.shortplay.player.ui.vm.ShortPlayDetailViewModel
import com.torbedor.app.shortplay.player.utils.ActivityManagerUtils
import com.torbedor.app.shortplay.player.utils.IShortPlayDetailView
import com.torbedor.app.shortplay.player.utils.ReportUtils
import com.torbedor.app.track.ITrackPage
import com.torbedor.iReader.adThird.PageStatReporter
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.invisible
import com.torbedor.utils.extension.visible

import eightbitlab.com.blurview.BlurView

class ShortPlayDetailActivity : BaseFeedActivity(), IShortPlayDetailView, ITrackPage {

    /**
     * RGB hex strings with no '#' and no alpha, so callers can prefix "#" for a solid color or an
     * alpha byte for the gradient; one is picked at random in initView.
     */
    private val BASE_COLORS = listOf("63242F", "243E63", "245C63")

    private lateinit var scrollView: NestedScrollView
    private lateinit var blurImage: ImageView
    private lateinit var detailIntro: DetailIntro
    private lateinit var detailSelections: DetailSelections
    private lateinit var detailSuggestions: DetailSuggestions

    private lateinit var btnCollect: TextView
    private lateinit var btnCollected: TextView

    private lateinit var titleBack: ImageView
    private lateinit var pageTitle: TextView
    private lateinit var spdBtnPlay: FrameLayout

    /**
     * Assigned in onCreate only after initView, so any setter it calls already finds the lateinit
     * views bound.
     */
    private lateinit var viewModule: ShortPlayDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        setGuestureEnable(false)
        setContentView(R.layout.activity_play_detail_layout)
        ActivityManagerUtils.playDetailCreate(this)
        initView()
        viewModule = ShortPlayDetailViewModel(this, this, mViewTrack)
        // Registering lets the view model receive this activity's lifecycle events; onDestroy
        // unregisters it.
        lifecycle.addObserver(viewModule)
        initInternalObserver()
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onCreate", false)
    }

    private fun initInternalObserver() {
        // Each emission redraws the cover, title, intro, episode selector and collect buttons
        // together. Collect state also arrives through isCollect, so whichever source emits last
        // decides the buttons.
        viewModule.playInfoResponseBean.observe(this) {
            LOG.D("ShortPlayCollected", it.isCollected.toString())
            updateView(it)
            updateDetailSelections(it)
            refreshCollectStatus(it.isCollected)
        }
        viewModule.recommendData.observe(this) {
            // An empty list leaves the section as it was; the "no more" toast appears only if
            // earlier results had already made the section visible.
            if (it.isNotEmpty()) {
                LOG.D(TAG, "相关短剧推荐:" + it.size)
                detailSuggestions.visible()
                detailSuggestions.setPlayInfo(it, viewModule.playDetailController)
            } else {
                LOG.D(TAG, "无相关短剧推荐")
                if (detailSuggestions.visibility == View.VISIBLE) {
                    ToastUtil.centerShow("无更多短剧")
                }
            }
        }
        viewModule.isCollect.observe(this) {
            refreshCollectStatus(it)
        }
        viewModule.isShowPageTitle.observe(this) {
            // invisible rather than gone keeps the title's space in the bar, so the back button
            // does not shift.
            if (it) pageTitle.visible() else pageTitle.invisible()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModule)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the new extras before the
        // view model reloads from them.
        setIntent(intent)
        viewModule.onNewIntent(intent)
    }

    /**
     * Same page name and type pair that onResume reports to PageStatReporter.
     */
    override fun getPageName(): String? {
        return "短剧详情页"
    }

    override fun getPageType(): String? {
        return "duanjudetail"
    }

    private fun initView() {
        // Chosen again on every creation, so a recreated activity can change tint.
        val colorStr = BASE_COLORS.random()
        ImmersionBar.with(this)
            .statusBarColorInt(Color.TRANSPARENT)
            .statusBarDarkFont(false)
            .init()
        findViewById<View>(R.id.spd_root)!!.setBackgroundColor(Color.parseColor("#$colorStr"))
        findViewById<View>(R.id.spd_bottom_panel)!!.setBackgroundColor(Color.parseColor("#$colorStr"))
        (findViewById<View>(R.id.spd_title_panel)!!.layoutParams as? RelativeLayout.LayoutParams)?.apply {
            topMargin = ImmersionBar.getStatusBarHeight(this@ShortPlayDetailActivity)
        }
        // Below API 28 the blur view is hidden; otherwise it is set up over spd_blur_panel, and
        // skipped if that panel is absent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            findViewById<View>(R.id.spd_blur_view)!!.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.spd_blur_panel)?.let {
                findViewById<BlurView>(R.id.spd_blur_view)!!.setupWith(it)
            }
        }
        // Fades from transparent to the opaque tint, blending the blurred cover into the
        // background.
        findViewById<View>(R.id.spd_blur_gradient)?.background = createGradientDrawable(colorStr)

        // Hidden until isShowPageTitle emits true.
        pageTitle = findViewById<TextView>(R.id.spd_title_tv)!!.apply { invisible() }
        titleBack = findViewById(R.id.spd_title_back)!!
        spdBtnPlay = findViewById(R.id.spd_btn_play)!!

        scrollView = findViewById(R.id.spd_scroll_panel)!!
        blurImage = findViewById(R.id.spd_blur_Image)!!
        detailIntro = findViewById(R.id.spd_detail_intro)!!
        detailSelections = findViewById(R.id.spd_detail_selections)!!
        detailSuggestions = findViewById(R.id.spd_detail_suggestions)!!

        btnCollect = findViewById(R.id.spd_btn_collect)!!
        btnCollected = findViewById(R.id.spd_btn_collected)!!
    }

    private fun createGradientDrawable(colorStr: String): Drawable {
        // Eight hex digits are read as ARGB, so "243E63" gives "#00243E63", fully transparent, and
        // "#FF243E63", fully opaque, for the two ends of the gradient.
        val colors = intArrayOf(Color.parseColor("#00$colorStr"), Color.parseColor("#FF$colorStr"))
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
    }

    /**
     * Exactly one of the two buttons is visible at a time; gone lets them share the same slot.
     */
    private fun refreshCollectStatus(isCollect: Boolean) {
        if (isCollect) {
            btnCollect.gone()
            btnCollected.visible()
        } else {
            btnCollect.visible()
            btnCollected.gone()
        }
    }

    /**
     * A missing current_count becomes 1, and missing chain_id or recommendType become empty
     * strings.
     */
    private fun updateDetailSelections(infoBean: PlayInfoResponseBean) {
        detailSelections.setPlayInfo(
            infoBean.id.toString(),
            infoBean.currentOrder,
            infoBean.current_count ?: 1,
            viewModule.playDetailController,
            infoBean.chain_id ?: "",
            infoBean.recommendType ?: ""
        )
    }

    private fun updateView(info: PlayInfoResponseBean) {
        ZYImageLoader.loadImage(blurImage, info.cover)
        pageTitle.text = info.name
        detailIntro.setPlayInfo(info)
    }

    override fun setBtnCollectClickListener(click: View.OnClickListener) {
        btnCollect.setOnClickListener(click)
    }

    override fun setBtnCollectedClickListener(click: View.OnClickListener) {
        btnCollected.setOnClickListener(click)
    }

    /**
     * The back button and the play button share one listener.
     */
    override fun setFinishClickListener(click: View.OnClickListener) {
        titleBack.setOnClickListener(click)
        spdBtnPlay.setOnClickListener(click)
    }

    override fun setOnScrollChangeListener(scrollListener: NestedScrollView.OnScrollChangeListener) {
        scrollView.setOnScrollChangeListener(scrollListener)
    }

    override
    fun onResume() {
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onResume", true)
        // Runs before super.onResume on every resume, including each return from another screen.
        PageStatReporter.reportPageShow("duanjudetail", "短剧详情页")
        super.onResume()
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onResume", false)
    }

    override fun onRestart() {
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onRestart", true)
        super.onRestart()
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onRestart", false)
    }

    override fun onStart() {
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onStart", false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }

    companion object {
        /**
         * Extra keys written by gotoShortPlayDetailPage.
         */
        const val PARAM_PLAY_ID = "param_play_id"
        const val PARAM_PLAY_NAME = "param_play_name"
        const val PARAM_EPISODE_ID = "param_episode_id"
        const val PARAM_EPISODE_NAME = "param_episode_name"
        const val PARAM_EPISODE_ORDER = "param_episode_order"
        const val PARAM_TOTAL_COUNT = "param_total_count"
        const val PARAM_INTRODUCE = "param_introduce"
        const val PARAM_COVER = "param_cover"
        const val PARAM_REQUEST_ID = "param_request_id"
        const val PARAM_RECOMMEND_TYPE = "param_recommend_type"

        private const val TAG = "ShortPlayDetailActivity"

        fun gotoShortPlayDetailPage(
            playId: String,
            playName: String?,
            episodeId: Int,
            episodeName: String,
            episodeOrder: Int,
            totalCount: Int,
            introduce: String,
            cover: String,
            requestId: String = "",
            recommendType: String = "",
        ) {
            // The launch uses the bookshelf activity found on the activity stack. If none is
            // found, the failure is reported to the server and no screen opens.
            var activity = ActivityStack.getInstance().getActivityByName("ActivityBookShelf")
            if (activity == null) {
                ReportUtils.monitorToServer("gotoPlayPage activity is  null", "startactivity error", null)
                return
            }
            val intent = Intent(activity, ShortPlayDetailActivity::class.java)
            intent.putExtra(PARAM_PLAY_ID, playId)
            intent.putExtra(PARAM_PLAY_NAME, playName)
            intent.putExtra(PARAM_EPISODE_ID, episodeId)
            intent.putExtra(PARAM_EPISODE_NAME, episodeName)
            intent.putExtra(PARAM_EPISODE_ORDER, episodeOrder)
            intent.putExtra(PARAM_TOTAL_COUNT, totalCount)
            intent.putExtra(PARAM_INTRODUCE, introduce)
            intent.putExtra(PARAM_COVER, cover)
            intent.putExtra(PARAM_REQUEST_ID, requestId)
            intent.putExtra(PARAM_RECOMMEND_TYPE, recommendType)
            // NEW_TASK is added to the intent before it is started from the bookshelf activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
