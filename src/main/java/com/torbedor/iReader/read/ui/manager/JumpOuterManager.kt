/*
 * Tracks whether the reading activity sends an intent that leaves the app, and what happens when
 * the app then goes to the background. On that background change it counts the day's jumps in
 * preferences, reports an event, and offers a push and a float window about the current book.
 * attach must run before parseIntent will mark anything, and detach stops the watcher and the
 * app-state listener. The jumpedOut flag is shared between parseIntent and the app-state callback,
 * and it is cleared on every foreground or background change.
 */
package com.torbedor.iReader.read.ui.manager

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.AppStateListener
import com.torbedor.iReader.app.AppStateManager
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import jumpwatch.JumpWatcher
import app.trace.model.CustomCommonTechTrace
import java.lang.ref.WeakReference

/**
 * <p>阅读页跳出 APP 管理者</p>
 */
object JumpOuterManager {

    const val logTag = "JumpOuterManager"

    // 上报位置
    const val adPositionName = "ad_jump_out_app"

    // 记录一天内跳转次数 Key
    const val jumpCountKey = "SP_KEY_JUMP_OUT_APP_COUNT"

    /**
     * Preference key for the time in milliseconds of the last counted jump; recordJumpOut compares
     * it with now to decide whether the daily count under jumpCountKey starts over.
     */
    private const val jumpTimeKey = "SP_KEY_JUMP_OUT_APP_TM"

    // 标识本次阅读中是否已经离开 app 跳转过
    private var jumpedOut = false

    /**
     * Set by attach and cleared by detach; while it is false, parseIntent ignores every intent, so
     * no jump is marked outside an attached reading session.
     */
    private var attached = false

    /**
     * Held weakly so this singleton does not keep the reading activity alive; once the activity is
     * collected, the getters below return null and getReadCount returns 0.
     */
    private var activityRef: WeakReference<Activity_BookBrowser_TXT>? = null

    /**
     * 标记跳出 app
     */
    private fun markJumpedOut() {
        jumpedOut = true
    }

    private fun isAttached(): Boolean {
        return attached
    }

    /**
     * Drops a pending jump mark and releases the float window, the same clearing the foreground
     * callback does, without changing the attach state or the listeners.
     */
    fun resetJumpState() {
        jumpedOut = false
        JumpAppOutFloatWindowMgr.release()
    }

    /**
     * 开启跳转识别监听
     */
    fun attach(activity: Activity_BookBrowser_TXT) {
        attached = true
        activityRef = WeakReference(activity)
        // 开启监听
        JumpWatcher.getInstance().startWatch()
        // 监听 App 前后台变化
        AppStateManager.getInstance().register(appStateCallback)
    }

    /**
     * 关闭跳转识别监听
     */
    fun detach() {
        attached = false
        JumpWatcher.getInstance().stopWatch()
        AppStateManager.getInstance().unregister(appStateCallback)
    }

    /**
     * Only marks the jump; nothing is recorded until the app goes to the background. An intent
     * that resolves to another package sets jumpedOut, and a null target also differs from the
     * app's package, so an intent that resolves to no activity counts as leaving too.
     */
    fun parseIntent(intent: Intent?) {
        if (!isAttached()) {
            return
        }
        if (intent != null) {
            // intent 中提取目标页面包名
            val targetPage = getTargetPackage(intent, IreaderApplication.getInstance())
            LOG.I(logTag, "JumpOuterManager#parseIntent   跳转页面包名：$targetPage")
            if (targetPage != IreaderApplication.getInstance().packageName) {
                LOG.I(logTag, "JumpOuterManager#parseIntent   跳出 app")
                markJumpedOut()
            } else {
                LOG.I(logTag, "JumpOuterManager#parseIntent   未跳出 app")
            }
        }
    }

    /**
     * Uses the explicit component's package when it is set. Otherwise it asks the package manager
     * for activities that accept the intent as a default-category match and takes the first one,
     * or returns null when none match.
     */
    private fun getTargetPackage(intent: Intent, application: Application): String? {
        var packageName = intent.component?.packageName
        if (packageName.isNullOrEmpty()) {
            val resolveInfos = application.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            packageName = if (resolveInfos.isNotEmpty()) {
                resolveInfos[0].activityInfo.packageName
            } else {
                null
            }
        }
        return packageName
    }

    /**
     * One shared instance, so attach and detach register and unregister the same listener.
     */
    private val appStateCallback = object : AppStateListener {
            override fun onApplicationForeground() {
                LOG.I(logTag, "JumpAppOutManager#inBookBrowserActivity#onApplicationForground   应用前台")
                jumpedOut = false
                // 返回 app 隐藏跳出悬浮窗
                JumpAppOutFloatWindowMgr.release()
            }

            override fun onApplicationBackground() {
                LOG.I(logTag, "JumpAppOutManager#inBookBrowserActivity#onApplicationBackgroud   应用后台")
                // A jump counts only when the app goes to the background after a marked outgoing
                // intent; the day's count is updated before the push and float window are offered.
                if (jumpedOut) {
                    recordJumpOut()
                    pushJumpNotification()
                    showFloatWindow()
                }
                // Cleared in every case, so a later background change without a new outgoing
                // intent is not counted again.
                jumpedOut = false
            }
        }


    private fun pushJumpNotification() {
        // Passes the activity's read count plus one; with the activity gone this is 0 + 1 = 1, and
        // the book fields are null.
        JumpAppOutPushManager.tryShowPush(
            activityRef?.get(),
            getBookIdNum(),
            getChapterIndex(),
            getBookName(),
            getReadCount() + 1
        )
    }

    private fun showFloatWindow() {
        JumpAppOutFloatWindowMgr.tryShowFloatWindow(
            activityRef?.get(),
            getBookIdNum(),
            getChapterIndex(),
            getChapterName()
        )
    }

    /**
     * Example: if the stored time is from yesterday and the count is 4, the count is reset to 0,
     * then stored as 1, and the time is set to now. A missing time defaults to 0, which is not
     * today, so the first jump is stored as 1.
     */
    private fun recordJumpOut() {
        // 上次跳出不在今天时，重置计数
        if (!DATE.isSameDayOfMillis(
                SPHelperTemp.getInstance().getLong(jumpTimeKey, 0),
                System.currentTimeMillis()
            )
        ) {
            SPHelperTemp.getInstance().setInt(jumpCountKey, 0)
        }
        // 保存跳出次数+1
        val jumpCount = SPHelperTemp.getInstance().getInt(jumpCountKey, 0)

        SPHelperTemp.getInstance().setInt(jumpCountKey, jumpCount + 1)
        LOG.I(logTag, "JumpAppOutManager#recordJumpOut   今日跳出 app 次数:${jumpCount + 1}")
        SPHelperTemp.getInstance().setLong(jumpTimeKey, System.currentTimeMillis())

        // 上报离开应用
        CustomCommonTechTrace(
            adPositionName,
            "app_jump_out",
            ""
        ).report(false)
    }

    private fun getReadCount(): Int {
        return activityRef?.get()?.getReadCount() ?: 0
    }

    private fun getChapterName(): String? {
        return activityRef?.get()?.getChapterName()
    }

    private fun getChapterIndex(): Int? {
        return activityRef?.get()?.getChapterIndex()
    }

    private fun getBookName(): String? {
        return activityRef?.get()?.getBookName()
    }

    private fun getBookIdNum(): Int? {
        return activityRef?.get()?.getBookIdNum()
    }
}
