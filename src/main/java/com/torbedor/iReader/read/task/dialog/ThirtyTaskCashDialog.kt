/*
 * A cash-reward dialog built on BaseTaskDialog. It shows the title and coin views, hides the
 * second title and content, and closes through the close icon or a tap on the content. Tapping the
 * content makes sure the user is logged in, then dismisses the dialog, opens the welfare tab and
 * sends a local broadcast. Show and click events go out as JSON with window_name and an optional
 * from_book_id. Call bindData() before show(), because the exposure report inside show() does
 * nothing while data is null.
 */
package com.torbedor.iReader.read.task.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import app.recommend.guide.GuideTaskManager
import org.json.JSONObject

class ThirtyTaskCashDialog(context: Context) : BaseTaskDialog(context),
        View.OnClickListener {

    /**
     * This stays null until bindData(). While it is null, reportShow and reportClick return early.
     */
    var data: ThirtyTaskData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        closeView.setOnClickListener(this)
        contentLayout.setOnClickListener(this)

        Util.showViews(
                titleView,
                coinCountView,
                coinUnitView,
                coinTagView
        )
        Util.invisibleView(title2View, content2View)

        // Runs on every dismiss path. It clears the global flag set in show() and calls the
        // guide-task completion.
        setOnDismissListener {
            GlobalFieldRely.isShowingGlobalDialog = false
            GuideTaskManager.completeIfNeeded()
        }
    }

    /**
     * "content" holds the button label. from_book_id is added only when eventBookId is non-null.
     * JSON or tracking exceptions are swallowed.
     */
    override fun reportClick(btn: String) {
        if (data == null) return
        try {
            JSONObject().apply {
                put("window_name", "书城页回归礼弹窗")
                if (data?.eventBookId != null) {
                    put("from_book_id", data!!.eventBookId)
                }
                put("content", btn)
            }.let {
                SensorsDataHelper.trackEvent2("click_window", it)
                LOG.D("UserThirtyTask_dialog", "回流弹窗点击事件：$it")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The base show() calls this after super.show(). If data is not bound yet, no exposure is
     * sent.
     */
    override fun reportShow() {
        if (data == null) return
        try {
            JSONObject().apply {
                put("window_name", "书城页回归礼弹窗")
                if (data?.eventBookId != null) {
                    put("from_book_id", data!!.eventBookId)
                }
            }.let {
                SensorsDataHelper.trackEvent2("pop_window", it)
                LOG.D("UserThirtyTask_dialog", "回流弹窗曝光事件：$it")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The base show() has already reported exposure by the time the global flag and the shown
     * preference are set.
     */
    override fun show() {
        super.show()
        GlobalFieldRely.isShowingGlobalDialog = true
        PluginRely.setSPBoolean("sp_key_usr_improve_active_task_has_show", true)
    }

    @SuppressLint("SetTextI18n")
    fun bindData(info: ThirtyTaskData) {
        data = info
        if (info != null) {
            runCatching {
                coinCountView.text = "10"
                showAnimator.start()
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A repeated quick tap only records the auto-track click; it doesn't dismiss or navigate.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // The click is reported after dismiss(). It still goes out because data stays bound.
        if (v == closeView) {
            dismiss()
            reportClick("关闭")
        } else if (v == contentLayout) {
            // A logged-in user goes straight to welfare. Otherwise login is started with a trigger
            // position, and jumpToWelfare runs as the success callback. The "开" click is reported
            // at once, whatever the login result.
            var isLogin = PluginRely.isLoginSuccess()
            if (isLogin) {
                jumpToWelfare()
            } else {
                val bundle = Bundle()
                bundle.putString("loginTriggerPosition", "拉活任务关书弹窗")
                MineRely.login(APP.getCurrActivity(), bundle, Runnable { jumpToWelfare() }, null)
            }
            reportClick("开")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    /**
     * On the login path this can run later, so the dialog is dismissed only if it is still
     * showing, and any exception is logged. It then opens the main page on the welfare tab and
     * passes the same extra that the broadcast carries.
     */
    private fun jumpToWelfare() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            LOG.e(e)
        }

        val bundle = Bundle()
        bundle.putString(
            "param_update_welfare_show_pop",
            "&page_origin=bookstore"
        )
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, MineRely.parseTabIndex("welfare"))

        // 发广播，回到福利页面后显示弹窗
        val intent = Intent()
        intent.action = "dj.action.welfare.showpop"
        intent.putExtra(
            "param_update_welfare_show_pop",
            "&page_origin=bookstore"
        )
        // A LocalBroadcastManager broadcast reaches only receivers registered through it in this
        // process.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
    }
}
