/*
 * Times how long the user has read and shows a floating "add to bookshelf" bar once a configured
 * number of minutes has passed. scheduleAddToBookShelf starts a delayed coroutine for whatever
 * time is left. onPauseReading cancels that coroutine and adds the elapsed span to readDuration,
 * so the next schedule call waits only for the remainder. onExitReader clears the accumulated
 * time. All of this state lives in the singleton fields, so the calls are expected in the order
 * schedule, then pause, then exit. Once shown, the bar removes itself after 3 seconds or when
 * tapped, and each exposure and click is reported to both analytics channels.
 */
package com.torbedor.iReader.read.ui

import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.trace.model.CustomCommonTechTrace
import app.trace.model.CustomErrorTechTrace

object GuideAddToBookShelfStrategy {
    /**
     * startTime marks the latest schedule call, readDuration holds the milliseconds read across
     * earlier pauses, and delayJob is the pending show coroutine.
     */
    private var startTime = 0L
    private var readDuration = 0L
    private var delayJob: Job? = null

    const val TAG = "引导加书架"

    /**
     * 开始新的阅读
     */
    fun scheduleAddToBookShelf(rootView: ViewGroup, callback: GuideDialogCallback?) {
        // The start time is reset before the early return, so a pause always measures from the
        // most recent call even if a job is already pending.
        startTime = SystemClock.elapsedRealtime()
        // 已在计划中
        if (delayJob?.isActive == true) {
            return
        }
        // The A/B value is a string of minutes, and a null value skips scheduling without
        // reporting anything.
        val timeStrategy = ABTestUtil.getAbValue("f_38AC07513AD34B388FA999475FF80121")
        LOG.I(TAG, "GuideAddToBookShelfStrategy#tryAddToBookShelfDelay   配置时间:${timeStrategy}分钟")
        if (timeStrategy != null) {
            parseDelayMinutes(timeStrategy).let { duration ->
                if (duration > 0) {
                    // For example, a config of "5" gives 300000 ms, and with 120000 ms already
                    // read the delay becomes 180000 ms; a remainder at or below zero makes delay
                    // return at once.
                    val delayDuration = duration - readDuration
                    LOG.I(TAG, "GuideAddToBookShelfStrategy#tryAddToBookShelfDelay   弹窗展示剩余时间：$delayDuration")
                    delayJob =
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(delayDuration)
                            buildGuideDialog(rootView, callback)
                        }
                } else {
                    // 配置无效
                    reportInvalidStrategy(timeStrategy)
                }
            }
        }
    }

    /**
     * 暂停
     */
    fun onPauseReading() {
        delayJob?.cancel()
        delayJob = null
        readDuration += (SystemClock.elapsedRealtime() - startTime)
        LOG.I(TAG, "GuideAddToBookShelfStrategy#pause   暂停，阅读时长:$readDuration")
    }


    private fun reportInvalidStrategy(abValue: String?) {
        CustomErrorTechTrace(
            "reading",
            "guide_add_to_bookshelf",
            abValue ?: "null",
            -1
        ).report(false)
    }

    private fun parseDelayMinutes(timeStrategy: String?): Long {
        return try {
            // "3" becomes 180000 ms, while null becomes -1. A non-numeric string throws
            // NumberFormatException, which is caught and turned into -1.
            timeStrategy?.toInt()?.let { it * 60 * 1000L } ?: -1L
        } catch (e: Throwable) {
            LOG.E(TAG, "$timeStrategy is invalid strategy")
            -1L
        }
    }

    /**
     * 退出阅读页
     */
    fun onExitReader() {
        delayJob?.cancel()
        delayJob = null
        // Setting readDuration back to zero means the next reader session counts from scratch,
        // unlike a pause, which keeps the total.
        readDuration = 0L
        LOG.I(TAG, "GuideAddToBookShelfStrategy#pause   退出阅读页")
    }

    private fun buildGuideDialog(rootView: ViewGroup, callback: GuideDialogCallback?) {
        // The view is inflated without a parent, so its layout params are built explicitly below
        // before it is added.
        val view = LayoutInflater.from(rootView.context).inflate(
            R.layout.guide_add_to_book_shelf_float_view,
            null,
            false
        )
        // The bar is 60dp tall and spans the full width minus 12dp on each side, sitting 90dp
        // above the bottom edge.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            Util.dipToPixel2(60)
        )
        params.leftMargin = Util.dipToPixel2(12)
        params.rightMargin = Util.dipToPixel2(12)
        params.bottomMargin = Util.dipToPixel2(90)
        params.gravity = Gravity.BOTTOM
        val addToShelf: TextView = view.findViewById(R.id.add_to_bookshelf)!!
        val close: ImageView = view.findViewById(R.id.close)!!
        addToShelf.setOnClickListener {
            // The view is removed before the callback and the analytics run, so the bar is already
            // gone by the time the caller reacts.
            removeChildView(rootView, view)
            callback?.onAddClicked()
            trackWindowClick("加入书架")
            reportClickStat("加入书架")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        close.setOnClickListener {
            removeChildView(rootView, view)
            trackWindowClick("关闭")
            reportClickStat("关闭")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.layoutParams = params
        rootView.addView(view)
        trackPopWindow()
        trackExposeStat()
        callback?.show()
        LOG.I(TAG, "GuideAddToBookShelfStrategy#showGuideDialog   弹窗展示，3s后消失")
        // Schedules an automatic removal, which runs even if the user has already tapped a button.
        dismissDelayed(rootView, view)
    }

    private fun dismissDelayed(
        rootView: ViewGroup,
        floatView: View
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(3000L)
            removeChildView(rootView, floatView)
        }
    }

    /**
     * Removal is done by scanning the children, so if the view has already been removed by a click
     * or by the timer this does nothing.
     */
    private fun removeChildView(rootView: ViewGroup, floatView: View) {
        rootView.run {
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                if (childView == floatView) {
                    removeView(childView)
                }
            }
        }
    }

    /**
     * This is the technical-trace exposure record, and it is paired with the Sensors pop_window
     * event from trackPopWindow.
     */
    private fun trackExposeStat() {
        CustomCommonTechTrace(
            "reading",
            "guide_add_to_bookshelf",
            "expose",
            ""
        ).report(false)
    }

    private fun trackPopWindow() {
        JSONObject().apply {
            put("pointId", "8250")
            put("page", APP.getString(R.string.bookbrowser_read_title))
            put("position", "阅读页底部")
            put("page_type", "reading")
            put("window_name", "阅读页底部加入书架提示")
        }.also {
            SensorsDataHelper.trackEvent2("pop_window", it)
        }
    }

    private fun reportClickStat(subPosition: String) {
        CustomCommonTechTrace(
            "reading",
            "guide_add_to_bookshelf",
            "click",
            subPosition
        ).report(false)
    }


    /**
     * Sends the Sensors click event with the tapped button's label, either add to bookshelf or
     * close.
     */
    private fun trackWindowClick(content: String?) {
        JSONObject().apply {
            put("pointId", "8251")
            put("page", APP.getString(R.string.bookbrowser_read_title))
            put("position", "阅读页底部")
            put("page_type", "reading")
            put("content", content)
            put("window_name", "阅读页底部加入书架提示")
        }.also {
            SensorsDataHelper.trackEvent2("click_Window", it)
        }
    }

    /**
     * show is called right after the bar is added to rootView, and onAddClicked is called only
     * after the bar has been removed.
     */
    interface GuideDialogCallback {
        fun onAddClicked()
        fun show()
    }
}
