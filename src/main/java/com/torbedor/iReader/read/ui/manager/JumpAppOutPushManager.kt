/*
 * Decides whether to post an out-of-app reading notification for the current book and records what
 * happens to it. tryShowPush runs a chain of guards (context, notification permission, book id,
 * book name, teenager mode, daily cap) and, if all pass, starts NotificationForegroundService with
 * the book's details. The object's init registers a receiver for show, hide and content-click
 * broadcasts, and each routes to a callback that reports analytics. The show callback also stores
 * the time and increments the count in SPHelperTemp that getTodayShowCount later reads, so the
 * daily cap only advances when show broadcasts arrive.
 */
package com.torbedor.iReader.read.ui.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import app.trace.model.CustomCommonTechTrace
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager
import com.torbedor.iReader.idea.ActionManager
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.online.ui.ActivityTeenagers
import com.torbedor.iReader.service.NotificationForegroundService
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import condition.BooleanBranch
import condition.ElseRunBranch
import condition.NoElseBranch
import org.json.JSONObject

object JumpAppOutPushManager {

    /**
     * Used as the second argument of every CustomCommonTechTrace in this object, so all steps of
     * one attempt share this event name.
     */
    private const val TRY_SHOW_PUSH_EVENT = "try_show_push"
    const val TAG = "JumpAppOutPushManager"

    // 当日展示次数默认值
    private const val DEFAULT_SHOW_COUNT = 0
    /**
     * Count of notifications shown, valid only for the calendar day of the time stored under
     * KEY_NOTIFICATION_TIME.
     */
    private const val KEY_NOTIFICATION_COUNT = "SP_KEY_SHOW_PUSH_NOTIFICATION_COUNT"
    private const val KEY_NOTIFICATION_TIME = "SP_KEY_SHOW_PUSH_NOTIFICATION_TM"

    /**
     * Set by each tryShowPush call and read by all three callbacks for push_title, so a callback
     * reports the chapter from the latest attempt.
     */
    private var currentChapter = 0

    /**
     * A null intent or action, or any action not listed, is ignored.
     */
    private val notificationReceiver = object : ActionObservable.ActionReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                when (it) {
                    "com.dj.book.notification.show" -> {
                        onNotificationShown.invoke()
                        LOG.I(TAG, "JumpAppOutPushManager#init#onReceive   push 展示")
                    }

                    "com.dj.book.notification.hide" -> {
                        LOG.I(TAG, "JumpAppOutPushManager#init#onReceive   push 点击隐藏")
                        onNotificationHidden.invoke()
                    }

                    "com.dj.book.notification.content.click" -> {
                        LOG.I(TAG, "JumpAppOutPushManager#init#onReceive   push 内容点击")
                        onNotificationContentClick()
                    }
                }
            }
        }
    }

    /**
     * Runs on first access of the object, so broadcasts sent before anything touches
     * JumpAppOutPushManager are not received.
     */
    init {
        val filter = IntentFilter("com.dj.book.notification.show")
        filter.addAction("com.dj.book.notification.hide")
        filter.addAction("com.dj.book.notification.content.click")
        ActionManager.registerBroadcastReceiver(notificationReceiver, filter)
    }

    /**
     * Writes the time before the count, so the count belongs to today. Example: stored count 2
     * becomes 3, and 3 is logged.
     */
    val onNotificationShown: () -> Unit = {
        SPHelperTemp.getInstance().setLong(KEY_NOTIFICATION_TIME, System.currentTimeMillis());
        val showCount = SPHelperTemp.getInstance()
            .getInt(KEY_NOTIFICATION_COUNT, DEFAULT_SHOW_COUNT)
        SPHelperTemp.getInstance().setInt(KEY_NOTIFICATION_COUNT, showCount + 1)
        LOG.I(
            TAG,
            "JumpAppOutPushManager#showNotificationSuc   push 通知弹出成功，记录次数:" + (showCount + 1)
        )
        // 弹出 push 通知曝光埋点
        val data = JSONObject()
        data.put("page", "端外页面")
        data.put("position", "push 曝光")
        data.put("push_id", "")
        data.put("push_title", "正在阅读${currentChapter}章")
        data.put("push_type", "")
        data.put("push_channel", "")
        data.put("page_type", "outsidepage")
        data.put("isNotReplacePage___", true)
        SensorsDataHelper.trackEvent2("pop_push", data)
        LOG.I("JumpAppOutFloatWindowMgr", "JumpAppOutPushManager#showNotificationSuc   push 通知曝光埋点:$data")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_PUSH_EVENT,
            "show_notification_suc"
        ).report(false)
    }

    /**
     * Close tap: only reports click_push with content 关闭 and leaves the stored count and time
     * unchanged.
     */
    val onNotificationHidden: () -> Unit = {
        // 点击 push 关闭通知埋点
        val data = JSONObject()
        data.put("page", "端外页面")
        data.put("position", "push 点击")
        data.put("push_id", "")
        data.put("push_title", "正在阅读${currentChapter}章")
        data.put("push_type", "")
        data.put("push_channel", "")
        data.put("page_type", "outsidepage")
        data.put("content", "关闭")
        data.put("isNotReplacePage___", true)
        data.put("push_source", "app")
        SensorsDataHelper.trackEvent2("click_push", data)
        LOG.I("JumpAppOutFloatWindowMgr", "JumpAppOutPushManager#showNotificationSuc   点击隐藏通知埋点:$data")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_PUSH_EVENT,
            "click_hide",
            "",
            0,
            0
        ).report(false)
    }

    /**
     * Continue-reading tap: same payload as the close tap except content 继续阅读 and trace step
     * content_click.
     */
    val onNotificationContentClick: () -> Unit = {
        // 点击 push 继续阅读埋点
        val data = JSONObject()
        data.put("page", "端外页面")
        data.put("position", "push 点击")
        data.put("push_id", "")
        data.put("push_title", "正在阅读${currentChapter}章")
        data.put("push_type", "")
        data.put("push_channel", "")
        data.put("page_type", "outsidepage")
        data.put("content", "继续阅读")
        data.put("isNotReplacePage___", true)
        data.put("push_source", "app")
        SensorsDataHelper.trackEvent2("click_push", data)
        LOG.I("JumpAppOutFloatWindowMgr", "JumpAppOutPushManager#showNotificationSuc   点击继续阅读埋点:$data")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_PUSH_EVENT,
            "content_click",
            "",
            0,
            0
        ).report(false)
    }


    /**
     * 是否能在用户系统设置允许 被干预的条件下弹出
     */
    private fun canShowPush(): Boolean {
        // The result is read back under the same key that was sent as input. A missing proxy, a
        // null result or a missing key all give a maxCount of 0, which blocks every push.
        val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?
        val maxCount = adProxy?.transact(Bundle().apply {
            putString("transact_command", "COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT")
            putInt("param_float_window_type", 0)
        }, { _, _ -> })
            ?.getInt("param_float_window_type")
            ?: 0
        val curCount = getTodayShowCount()
        LOG.I(
            TAG,
            "JumpAppOutManager#canShowPush   【push】每日最大展示次数:$maxCount,当日展示次数:$curCount"
        )
        // Reports only the blocked case. Example: maxCount 3 and curCount 3 reports the trace and
        // returns false.
        if (maxCount <= curCount) {
            CustomCommonTechTrace("ad_jump_out_app",
                TRY_SHOW_PUSH_EVENT,
                "maxShowCount lessThan todayShowCount",
               "maxShowCount:" + maxCount + ",todayShowCount:" + curCount).report(false)
        }
        return maxCount > curCount
    }

    // 书籍id <0
    private fun isBookIdInvalid(bookId: Int?): Boolean {
        // A null id is invalid, while 0 passes.
        return bookId == null || bookId < 0
    }

    /**
     * If the last show was earlier than today, the stored count is reset to 0 and 0 is returned.
     * The stored time is left as is. With nothing stored the time defaults to 0L, which is never
     * today, so the first call writes 0.
     */
    private fun getTodayShowCount(): Int {
        if (DATE.isSameDayOfMillis(
                SPHelperTemp.getInstance().getLong(KEY_NOTIFICATION_TIME, 0L),
                System.currentTimeMillis())
        ) {
            return SPHelperTemp.getInstance()
                .getInt(KEY_NOTIFICATION_COUNT, DEFAULT_SHOW_COUNT)
        }
        SPHelperTemp.getInstance().setInt(KEY_NOTIFICATION_COUNT, DEFAULT_SHOW_COUNT)
        return DEFAULT_SHOW_COUNT
    }


    /**
     * Each guard reports its own trace step and returns early. The try_show_push trace is reported
     * even when context is null.
     */
    fun tryShowPush(
        context: Activity?,
        bookId: Int?,
        bookType: Int?,
        bookName: String?,
        curChapter: Int? = 0
    ) {
        CustomCommonTechTrace("ad_jump_out_app",
            TRY_SHOW_PUSH_EVENT,
            "try_show_push").report(false)
        context ?: return
        // Set before the guards, so a rejected attempt still changes the chapter used by later
        // callbacks.
        currentChapter = curChapter ?: 0
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            LOG.E(TAG, "JumpAppOutPushManager#tryShowPush   未开启通知权限 return")
            CustomCommonTechTrace("ad_jump_out_app",
                TRY_SHOW_PUSH_EVENT,
                "disable_notification").report(false)
            return
        }
        if (isBookIdInvalid(bookId)) {
            LOG.E(TAG, "JumpAppOutPushManager#tryShowPush   书籍 id:$bookId <0 return")
            CustomCommonTechTrace("ad_jump_out_app",
                TRY_SHOW_PUSH_EVENT,
                "book_id_invalid").report(false)
            return
        }
        if (bookName.isNullOrEmpty()) {
            LOG.E(TAG, "JumpAppOutPushManager#tryShowPush   书籍名称为null return")
            CustomCommonTechTrace("ad_jump_out_app",
                TRY_SHOW_PUSH_EVENT,
                "book_name_invalid").report(false)
            return
        }
        if (ActivityTeenagers.isTeenagersMode()) {
            LOG.E(TAG, "JumpAppOutPushManager#tryShowPush   青少年模式 return")
            CustomCommonTechTrace("ad_jump_out_app",
                TRY_SHOW_PUSH_EVENT,
                "teenagers_mode").report(false)
            return
        }
        // Calling this also resets a stale daily count, which the show callback depends on, since
        // it does not check the date itself.
        val canShow = canShowPush()
        // 可展示时启动通知服务，否则执行 orElse 分支
        val branch: BooleanBranch = if (canShow) {
            // bookId is known non-null here from the earlier guard, and bookType falls back to 1.
            val coverUrl = BookshelfSyncManager.getCoverUrl(bookType ?: 1, bookId ?: 0)
            LOG.I(TAG, "JumpAppOutPushManager#tryShowPush   书籍信息:【id:$bookId,type:$bookType,name:$bookName,curChapter:$curChapter,coverUrl$coverUrl】")
            // bookId is non-null after isBookIdInvalid, so the service is started whenever canShow
            // is true.
            bookId?.let {
                startNotificationService(context, it, bookName, curChapter, coverUrl)
            }
            // When canShow is false, ElseRunBranch is built and given the orElse block that logs
            // the daily-limit message. When it is true, NoElseBranch is built.
            NoElseBranch(canShow)
        } else {
            ElseRunBranch(canShow)
        }
        branch.orElse {
            LOG.E(TAG, "JumpAppOutPushManager#tryShowPush   已达到单日响应次数上限 return")
        }
    }

    /**
     * Receives the raw curChapter rather than currentChapter, so a null chapter is rendered as
     * "第null章" in the text, while push_title would show 0.
     */
    private fun startNotificationService(
        context: Activity?,
        bookId: Int,
        bookName: String?,
        curChapter: Int?,
        coverUrl: String?
    ) {
        CustomCommonTechTrace("ad_jump_out_app",
            TRY_SHOW_PUSH_EVENT,
            "start_service").report(false)
        NotificationForegroundService.start(
            context,
            0,
            bookId,
            bookName,
            "阅读至 第${curChapter}章",
            coverUrl
        )
    }

}
