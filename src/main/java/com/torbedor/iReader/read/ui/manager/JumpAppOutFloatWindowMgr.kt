/*
 * Decides whether to show a return-to-reading float window after the app has been left, shows it
 * through FloatWindowManager and reports analytics for the window and its permission prompt.
 * tryShowFloatWindow first reports an attempt trace, then asks AdProxy for a daily maximum show
 * count; a missing proxy or a non-positive count ends the flow after an invalid_strategy trace.
 * Otherwise FloatWindowManager receives hooks that record a show and gate the permission prompt
 * through JumpAppOutMgr, plus tracking hooks for show and click events of both the window and the
 * prompt. release removes the window by the same TAG.
 */
package com.torbedor.iReader.read.ui.manager

import ad.floatwindow.FloatWindowManager
import android.app.Activity
import android.os.Bundle
import app.trace.model.CustomCommonTechTrace
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.tools.LOG
import condition.ElseRunBranch
import condition.NoElseBranch
import org.json.JSONObject

/**
 * As an object, the callback fields below are built once and reused by every tryShowFloatWindow
 * call.
 */
object JumpAppOutFloatWindowMgr {
    /**
     * Passed to showFloat as the window tag and used again by release to remove that window.
     */
    const val TAG = "JumpAppOutFloatWindowMgr"

    // 策略事件
    private const val TRY_SHOW_FLOAT_WINDOW_EVENT = "try_show_float_window"

    private const val MAX_DAILY_SHOW_COUNT = 3

    private const val WINDOW_TYPE_DEFAULT = 1

    // 记录悬浮窗展示的总次数
    private const val TOTAL_COUNT_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TOTAL_COUNT"

    // 今日展示悬浮窗的次数
    private const val TODAY_COUNT_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TODAY_COUNT"

    // 记录悬浮窗展示的时间
    private const val TIPS_TIME_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TM"

    // 悬浮窗展示回调函数
    private val recordTipsCallback: () -> Unit = {
        JumpAppOutMgr.recordFloatWindowTips()
    }

    /**
     * 悬浮窗展示成功, 数数埋点
     */
    private val floatWindowShowCallback: () -> Unit = {
        val sensorsDataJson = JSONObject().apply {
            // Window exposure payload; the click payload below repeats these fields and adds
            // content.
            put("page", "端外页面")
            put("position", "悬浮窗")
            put("page_type", "outsidepage")
            put("window_name", "返回阅读悬浮窗")
            // This flag is put only into the out-of-app window payloads, not into the permission
            // prompt payloads.
            put("isNotReplacePage___", true)
        }
        SensorsDataHelper.trackEvent2("pop_window", sensorsDataJson)
        LOG.I(TAG, "${TAG}#floatWindowShow   悬浮窗曝光埋点:${sensorsDataJson}")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_FLOAT_WINDOW_EVENT,
            "float_window_show"
        ).report(false)
    }

    /**
     * 悬浮窗点击, 数数埋点
     */
    private val clickFloatWindowCallback: (String) -> Unit = { content ->
        val sensorsDataJson = JSONObject().apply {
            put("page", "端外页面")
            put("position", "悬浮窗")
            put("page_type", "outsidepage")
            put("window_name", "返回阅读悬浮窗")
            // The click text arrives through the wrapper lambda in tryShowFloatWindow, which turns
            // null into an empty string.
            put("content", content)
            put("isNotReplacePage___", true)
        }
        SensorsDataHelper.trackEvent2("click_Window", sensorsDataJson)
        LOG.I(TAG, "${TAG}#clickFloatWindow   悬浮窗点击埋点:${sensorsDataJson}")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_FLOAT_WINDOW_EVENT,
            "float_window_click",
            content
        ).report(false)
    }

    /**
     * 权限弹窗曝光, 数数埋点
     */
    private val permissionTipsShowCallback: () -> Unit = {
        val sensorsDataJson = JSONObject().apply {
            // The permission prompt belongs to the reader, so page and page_type differ from the
            // out-of-app window events.
            put("page", "阅读器")
            put("position", "悬浮窗权限弹窗")
            put("page_type", "read")
            put("window_name", "悬浮窗权限弹窗")
        }
        SensorsDataHelper.trackEvent2("pop_window", sensorsDataJson)
        LOG.I(TAG, "${TAG}#permissionTipsShow   权限弹窗曝光埋点:${sensorsDataJson}")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_FLOAT_WINDOW_EVENT,
            "permissions_tips_show"
        ).report(false)
    }

    /**
     * 权限弹窗点击, 数数埋点
     */
    private val permissionTipsClickCallback: (String) -> Unit = { content ->
        val sensorsDataJson = JSONObject().apply {
            put("page", "阅读器")
            put("position", "悬浮窗权限弹窗")
            put("page_type", "read")
            put("window_name", "悬浮窗权限弹窗")
            // Like the window click, a null content has already been turned into an empty string
            // by the caller's wrapper.
            put("content", content)
        }
        SensorsDataHelper.trackEvent2("click_Window", sensorsDataJson)
        LOG.I(TAG, "${TAG}#permissionTipsClick   权限弹窗点击埋点:${sensorsDataJson}")
        CustomCommonTechTrace(
            "ad_jump_out_app",
            TRY_SHOW_FLOAT_WINDOW_EVENT,
            "permissions_tips_click",
            content
        ).report(false)
    }

    /**
     * 是否允许展示权限弹窗回调
     */
    private val canShowPermissionTipsCallback: () -> Boolean = {
        JumpAppOutMgr.canShowFloatWindowPermissionTips()
    }

    /**
     * 获取政策数据，如果满足政策才展示悬浮窗
     */
    private fun canShowFloatWindow(): Boolean {
        // 取政策
        val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?
        val maxCount: Int = adProxy?.transact(Bundle().apply {
            // The second argument to transact is an empty callback, so only the Bundle that
            // transact returns is read.
            putString("transact_command", "COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT")
            putInt("param_float_window_type", 1)
        }, { _, _ ->})?.getInt("param_float_window_type") ?: 0
        // A null proxy or a null result gives 0, which fails the check below.
        LOG.I(TAG, "JumpAppOutManager#canShowFloatWindow   【悬浮窗】每日最大展示次数:${maxCount}")

        // 政策无效，不展示
        (maxCount <= 0).let {
            // maxCount is only tested for being positive; it is not compared here with any number
            // of shows already made.
            if (it) {
                CustomCommonTechTrace("ad_jump_out_app", TRY_SHOW_FLOAT_WINDOW_EVENT, "invalid_strategy").report(false)
                NoElseBranch(it)
                // The labeled return leaves canShowFloatWindow itself, not just the let block.
                return@canShowFloatWindow false
            } else {
                ElseRunBranch(it)
            }
        }

        // Reached only when maxCount is positive.
        return true
    }

    /**
     * app自主跳出后，展示悬浮窗功能
     */
    fun tryShowFloatWindow(
        activity: Activity?,
        windowType: Int?,
        floatWindowType: Int?,
        originId: String?
    ) {
        // 尝试展示悬浮窗开始，数数埋点
        CustomCommonTechTrace("ad_jump_out_app", TRY_SHOW_FLOAT_WINDOW_EVENT, "try_show_float_window").report(false)

        // 检查是否允许展示悬浮窗
        if (!canShowFloatWindow()) {
            // Nothing is shown, but the attempt trace above has already been reported; past this
            // point null window types fall back to 0 and a null originId to an empty string.
            return@tryShowFloatWindow
        }

        // 展示悬浮窗
        FloatWindowManager.showFloat(
            activity,
            floatWindowType ?: 0,
            windowType ?: 0,
            originId ?: "",
            TAG,
            recordTipsCallback,
            canShowPermissionTipsCallback,
            floatWindowShowCallback,
            { clickFloatWindowCallback(it.orEmpty()) },
            permissionTipsShowCallback,
            { permissionTipsClickCallback(it.orEmpty()) }
        )
    }

    /**
     * 销毁悬浮窗
     */
    fun release() {
        // Called without checking whether a window was shown first.
        FloatWindowManager.removeWindowByTag(TAG)
    }
}
