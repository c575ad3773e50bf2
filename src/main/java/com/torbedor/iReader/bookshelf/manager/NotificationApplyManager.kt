/*
 * Decides whether to show a bottom-anchored dialog that asks the user to turn on notifications,
 * shows it, and reports the outcome to a plugin listener. tryShow runs checkConditions, then
 * reset, stores the listener, calls showDialog, and finally calls recordShow, which bumps the
 * persisted per-type counters and timestamps. canShowDialog runs the same checks without the
 * 3-second throttle and adds a chapter gate for the back-key type. The shared state is one
 * currentDialog, one listener, and appListener, which is registered only after the confirm button
 * is tapped. initConfig can overwrite the caps from a "popConfig" JSON object.
 */
package com.torbedor.iReader.bookshelf.manager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.AppStateListener
import com.torbedor.iReader.app.AppStateManager
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import org.json.JSONObject

object NotificationApplyManager {
    private val TAG = "NotificationApplyManager"

    // 默认宣传
    const val TYPE_COMMON = 0

    // 阅读结束
    const val TYPE_BOOK_END = 1

    // 阅读返回键
    const val TYPE_BOOK_BACK = 2

    // 章节红包
    const val TYPE_BOOK_CHAPTER_END = 3

    /**
     * Equals 86,400,000 ms, which fits in an Int and is compared against Long time differences.
     */
    private val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000
    private val KEY_TIME_COMMON = "SP_TAG_TIME_COMMON"//  通用宣传上次显示时间
    /**
     * The three reading types share this one timestamp, so showing any of them starts the 24-hour
     * wait for the other two as well.
     */
    private val KEY_TIME_OTHER = "SP_TAG_TIME_OTHER"//  阅读返回－阅读结束－章节红包的上次显示时间
    private val KEY_COUNT_COMMON = "SP_TAG_COUNT_COMMON"//  通用宣传显示次数
    private val KEY_COUNT_BOOK_END = "SP_TAG_COUNT_BOOK_END"//  阅读结束显示次数
    private val KEY_COUNT_BOOK_BACK = "SP_TAG_COUNT_BOOK_BACK"//  阅读返回显示次数
    private val KEY_COUNT_BOOK_CHAPTER_END = "SP_TAG_COUNT_BOOK_CHAPTER_END"//  章节红包显示次数

    /**
     * The first checkConditions call after install finds this false, sets it, and declines, so
     * that call never shows a dialog.
     */
    private val KEY_NOT_FIRST_INSTALL = "SP_TAG_NOT_FIRST_INSTALL"//  是否第一次安装

    /**
     * Holds at most one dialog; reset clears it before a new one is created.
     */
    private var currentDialog: AlertDialog? = null

    private var listener: PluginRely.IPluginOnNotificationApplyDialogListener? = null

    /**
     * These are defaults until initConfig overrides them; each cap is compared against the stored
     * count with <=, so a cap of 7 allows seven showings (counts 0 to 6).
     */
    private var maxNoticeCount = 7
    private var maxReadEndCount = 3
    private var maxReadBackCount = 3
    /**
     * This is not a show cap: canShowDialog uses it as the chapter threshold for TYPE_BOOK_BACK,
     * while TYPE_BOOK_CHAPTER_END is capped by maxAuthorRedBagCount.
     */
    private var maxChapterCount = 50
    private var maxAuthorRedBagCount = 3
    /**
     * Registered only by the confirm button, so it reacts to the return from the notification
     * settings screen.
     */
    private val appListener = object : AppStateListener {
        override fun onBackground() {

        }

        // 从通知设置页返回后回报开启结果
        override fun onForeground() {
            // Reads the system setting at the moment the app comes back and passes it to the
            // listener stored by tryShow.
            listener?.onConfirmResult(NotificationRemindManager.isNotificationEnabled(APP.getAppContext()))
            // reset also unregisters this listener, so the result is reported once per confirm
            // tap.
            this@NotificationApplyManager.reset()
        }
    }
    /**
     * 判断各种条件
     * 时间相对，次数。。。
     * @return 是否显示
     */
    private fun checkConditions(type: Int, needLimit: Boolean): Boolean {
        //  三秒校验
        if (needLimit && isQuickClick(3000L)) {
            // The throttle runs first, so a throttled attempt does not consume the first-install
            // flag.
            LOG.D(TAG, "不弹窗---3s内重复尝试")
            return false
        }
        //  第一次启动
        if (!SPHelper.getInstance().getBoolean(KEY_NOT_FIRST_INSTALL, false)) {
            LOG.D(TAG, "不弹窗---第一次启动")
            // Setting the flag here means a canShowDialog call can also be the one that uses up
            // the first-launch refusal.
            SPHelper.getInstance().setBoolean(KEY_NOT_FIRST_INSTALL, true)
            return false
        }
        //  通知已打开
        if (NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
            // An enabled setting ends the check before any counter or timestamp is read.
            LOG.D(TAG, "不弹窗---通知已开启")
            return false
        }
        // Each known type reads only its own counter; an unknown type is refused here, so tryShow
        // never passes one to showDialog or recordShow.
        when (type) {
            TYPE_COMMON -> {
                val clickCount = SPHelper.getInstance().getInt(KEY_COUNT_COMMON, 0)
                // 次数是否满足条件
                if (maxNoticeCount <= clickCount) {
                    LOG.D(TAG, "不弹窗---校验最大次数1")
                    return false
                }
            }
            TYPE_BOOK_END -> {
                val clickCount = SPHelper.getInstance().getInt(KEY_COUNT_BOOK_END, 0)
                // 次数是否满足条件
                if (maxReadEndCount <= clickCount) {
                    LOG.D(TAG, "不弹窗---校验最大次数2")
                    return false
                }
            }
            TYPE_BOOK_BACK -> {
                val clickCount = SPHelper.getInstance().getInt(KEY_COUNT_BOOK_BACK, 0)
                // 次数是否满足条件
                if (maxReadBackCount <= clickCount) {
                    LOG.D(TAG, "不弹窗---校验最大次数3")
                    return false
                }
            }
            TYPE_BOOK_CHAPTER_END -> {
                val clickCount = SPHelper.getInstance().getInt(KEY_COUNT_BOOK_CHAPTER_END, 0)
                // 次数是否满足条件
                if (maxAuthorRedBagCount <= clickCount) {
                    LOG.D(TAG, "不弹窗---校验最大次数4")
                    return false
                }
            }
            else -> {
                LOG.D(TAG, "不弹窗---未知类型")
                return false
            }
        }
        // Stored times default to 0, so a type never shown passes; if it was shown at T, every
        // check before T + 86,400,000 is declined.
        val currentTime = System.currentTimeMillis()
        if (type == TYPE_COMMON) {
            val showTime = SPHelper.getInstance().getLong(KEY_TIME_COMMON, 0)
            // 时间是否满足条件
            if (currentTime - showTime < ONE_DAY_MILLIS) {
                LOG.D(TAG, "不弹窗---校验时间1")
                return false
            }
        } else {
            val showTime = SPHelper.getInstance().getLong(KEY_TIME_OTHER, 0)
            // 时间是否满足条件
            if (currentTime - showTime < ONE_DAY_MILLIS) {
                LOG.D(TAG, "不弹窗---校验时间2")
                return false
            }
        }

        return true
    }

    /**
     * -1 makes the first difference huge, so the first attempt is never treated as quick.
     */
    private var lastClickTime = -1L

    private fun isQuickClick(s: Long): Boolean {
        LOG.D(TAG, "inQuickClick---3秒校验")
        val time = System.currentTimeMillis() - lastClickTime
        // With s = 3000, attempts 2 s apart are quick and attempts 3 s or more apart are not; a 0
        // ms difference is also treated as not quick.
        val inQuickClick = (1L <= time) && (time < s)
        // Updated on every call, even when the attempt is refused, so attempts repeated every 2 s
        // keep being refused.
        lastClickTime = System.currentTimeMillis()
        return inQuickClick
    }

    private fun reset() {
        LOG.D(TAG, "reset---$currentDialog---${currentDialog?.isShowing}")
        if (currentDialog != null && currentDialog?.isShowing == true){
            LOG.D(TAG, "dismiss---$currentDialog")
            try {
                var baseContext: Context? = null
                val context = currentDialog?.context
                if (context != null) {
                    // The cast throws if the dialog's context is not a ContextWrapper; the catch
                    // below absorbs it, and the dialog is left undismissed.
                    baseContext = (context as ContextWrapper).getBaseContext()
                }
                // Dismisses only when the unwrapped context is an Activity that is still alive.
                if (baseContext is Activity && !baseContext.isFinishing) {
                    currentDialog?.dismiss()
                }
            } catch (th: Exception) {
                LOG.e(th)
            }
            // The global flag is cleared whenever the dialog was showing, even if dismiss was
            // skipped.
            GlobalFieldRely.isShowingGlobalDialog = false
        }
        // These run in every case, so after reset any later dialog or foreground callbacks reach
        // no listener.
        currentDialog = null
        AppStateManager.getInstance().unregisterListener(appListener)
        listener = null
    }
    /**
     * 记录显示时间
     */
    private fun recordShow(type: Int) {
        // The common type keeps its own time; the reading types write the shared KEY_TIME_OTHER.
        // Counts are incremented by reading the stored value and writing it back plus one.
        if (type == TYPE_COMMON) {
            SPHelper.getInstance().setLong(KEY_TIME_COMMON, System.currentTimeMillis())
            SPHelper.getInstance().setInt(KEY_COUNT_COMMON, SPHelper.getInstance().getInt(KEY_COUNT_COMMON, 0) + 1)
        } else {
            when (type) {
                TYPE_BOOK_END -> {
                    SPHelper.getInstance().setLong(KEY_TIME_OTHER, System.currentTimeMillis())
                    SPHelper.getInstance().setInt(KEY_COUNT_BOOK_END, SPHelper.getInstance().getInt(KEY_COUNT_BOOK_END, 0) + 1)
                }
                TYPE_BOOK_BACK -> {
                    SPHelper.getInstance().setLong(KEY_TIME_OTHER, System.currentTimeMillis())
                    SPHelper.getInstance().setInt(KEY_COUNT_BOOK_BACK, SPHelper.getInstance().getInt(KEY_COUNT_BOOK_BACK, 0) + 1)
                }
                TYPE_BOOK_CHAPTER_END -> {
                    SPHelper.getInstance().setLong(KEY_TIME_OTHER, System.currentTimeMillis())
                    SPHelper.getInstance().setInt(KEY_COUNT_BOOK_CHAPTER_END, SPHelper.getInstance().getInt(KEY_COUNT_BOOK_CHAPTER_END, 0) + 1)
                }
            }
        }
    }

    private fun showDialog(type: Int, activity: Activity) {
        // Book-end and back-key share one layout; any other value falls back to the common layout.
        val layout: Int = when (type) {
            TYPE_COMMON -> R.layout.notification_apply_dialog_common
            TYPE_BOOK_END, TYPE_BOOK_BACK -> R.layout.notification_apply_dialog_book
            TYPE_BOOK_CHAPTER_END -> R.layout.notification_apply_dialog_book_chapter_end
            else -> R.layout.notification_apply_dialog_common
        }
        val view = View.inflate(activity, layout, null)
        // These ids come from another R class; the ?. calls below skip wiring if a view is absent
        // from the layout.
        val left = view.findViewById<TextView>(com.ad.ms.R.id.left)
        val right = view.findViewById<TextView>(com.ad.ms.R.id.right)
        //  夜间模式
        val v_night = view.findViewById<View>(R.id.v_night)
        if (ConfigMgr.getInstance().generalConfig.mEnableNight) {
            v_night?.visibility = View.VISIBLE
        } else {
            v_night?.visibility = View.GONE
        }
        val builder = AlertDialog.Builder(
            activity,
            R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage
        )
        builder.setView(view)
        currentDialog = builder.create()
        currentDialog?.setCanceledOnTouchOutside(false)
        // Dismissal only clears the global flag, so a plain dismiss keeps the listener for
        // appListener to use.
        currentDialog?.setOnDismissListener { dialog ->
            LOG.D(TAG, "DismissListener---$dialog")
            GlobalFieldRely.isShowingGlobalDialog = false
        }
        // Outside taps are disabled above, so this runs from the left button's cancel() or the
        // back key; it notifies onCancel and then resets.
        currentDialog?.setOnCancelListener { dialog ->
            LOG.D(TAG, "DismissListener---$dialog")
            listener?.onCancel()
            reset()
            // getStatType uses the captured type, so it still works after reset has cleared the
            // state.
            SensorsDataHelper.trackPushPopup("取消", getStatType(type))
        }
        currentDialog?.show()

        // Applied after show() to place the window at the bottom, at full width, with a
        // translucent pixel format.
        currentDialog?.window?.attributes = currentDialog?.window?.attributes?.apply {
            format = PixelFormat.TRANSLUCENT
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
        left?.setOnClickListener {
            currentDialog?.cancel()
        }

        right?.setOnClickListener {
            // Returns early when Util.inQuickClick() reports true.
            if (Util.inQuickClick()) return@setOnClickListener
            // Uses dismiss rather than cancel, so onCancel and reset do not run and the listener
            // stays for the foreground report.
            currentDialog?.dismiss()
            //  跳转通知设置页
            NotificationRemindManager.gotoSet(activity)
            SensorsDataHelper.trackPushPopup("立即开启", getStatType(type))
            listener?.onConfirm()
            // Registered after gotoSet so that returning from the settings screen triggers
            // onForeground.
            AppStateManager.getInstance().registerListener(appListener)
        }

        LOG.D(TAG, "弹窗---$currentDialog")
        LOG.D(TAG, "------------------")
        // Records an exposure event each time a dialog is shown.
        SensorsDataHelper.trackPushPopup("曝光", getStatType(type))

        // Set after show(); the dismiss listener and reset clear it.
        GlobalFieldRely.isShowingGlobalDialog = true
    }

    /**
     * 是否满足弹窗时机：章节等
     *
     * @param type      类型
     * @param chapter 章节
     * @return 是否满足弹窗时机
     */
    fun canShowDialog(type: Int, chapter:Int = -1): Boolean {
        LOG.D(TAG, "章节---$chapter")
        // Only TYPE_BOOK_BACK is gated. With the default of 50, chapter 48 gives 49 < 50 and
        // fails, chapter 49 gives 50 and passes, and the default chapter -1 always fails.
        val fitChapter = !(type == TYPE_BOOK_BACK && (maxChapterCount > (chapter + 1)))
        LOG.D(TAG,"canShowDialog---${type == TYPE_BOOK_BACK}---${chapter}---${maxChapterCount}---${chapter <= maxChapterCount}")
        // needLimit is false, so this check leaves lastClickTime untouched, unlike tryShow.
        val conditionsOk = checkConditions(type, false)
        LOG.D(TAG,"canShowDialog---${conditionsOk}---${fitChapter}")
        // True only when both the conditions and the chapter gate pass.
        return !(!conditionsOk || !fitChapter)
    }
    /**
     * 初始化弹窗次数配置
     */
    fun initConfig(data: JSONObject?, mobRead: Boolean) {
        try {
            LOG.D(TAG, "初始化数据---$data")
            // Missing keys keep their current values; null data or a missing "popConfig" leaves
            // every cap unchanged.
            data?.optJSONObject("popConfig")?.let {
                LOG.D(TAG, "初始化数据---$it")
                maxNoticeCount = it.optInt("noticeTotalNum", maxNoticeCount)
                maxReadEndCount = it.optInt("readEndNum", maxReadEndCount)
                maxReadBackCount = it.optInt("readTotalNum", maxReadBackCount)
                maxChapterCount = it.optInt("readChapterNum", maxChapterCount)
                maxAuthorRedBagCount = it.optInt("authorRedBagTotalNum", maxAuthorRedBagCount)
            } ?: LOG.D(TAG, "初始化数据---空")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LOG.D(TAG, "初始化数据完成---$maxNoticeCount---$maxReadEndCount---$maxReadBackCount---$maxChapterCount---$maxAuthorRedBagCount---")
    }

    fun tryShow(type: Int, activity: Activity?, listener: PluginRely.IPluginOnNotificationApplyDialogListener?) {
        LOG.D(TAG, "尝试弹窗---$type---$activity")
        // A null or finishing Activity gets onNotShow, and no counters or times are written.
        if (activity == null || activity.isFinishing) {
            listener?.onNotShow()
            LOG.D(TAG, "不弹窗---页面销毁")
            return
        }
        // The throttle applies here and stamps lastClickTime even when the attempt fails.
        if (!checkConditions(type, true)) {
            LOG.D(TAG, "不弹窗---校验失败")
            listener?.onNotShow()
            return
        }
        // Any earlier dialog is dismissed and its listener dropped without a callback before the
        // new listener is stored.
        reset()
        LOG.D(TAG, "弹窗---")
        this.listener = listener
        showDialog(type, activity)
        // The showing is counted at display time, whatever the user then chooses.
        recordShow(type)
    }

    /**
     * 通知类型转换成埋点stat type
     */
    private fun getStatType(type: Int): String {
        // Book-end and back-key share one analytics type; anything other than the chapter type
        // maps to the default string.
        return when (type) {
            TYPE_BOOK_END, TYPE_BOOK_BACK -> {
                "read_type"
            }
            TYPE_BOOK_CHAPTER_END -> {
                "writer_redpacket"
            }
            else -> {
                "default_type"
            }
        }
    }
}
