/*
 * Renders a home-screen app widget from the latest welfare task data and turns taps on it into
 * deep-link VIEW intents. Other app code calls updateWelfareInfo to parse and store a task JSON,
 * then autoUpdate to broadcast a refresh. That broadcast reaches onReceive and onUpdate, which
 * rebuild the RemoteViews for each placed widget. The companion keeps the shared state: the parsed
 * task, a pending add-widget callback, and a polling coroutine that onUpdate starts and onDisabled
 * cancels. Each rebuild reads the login state, the welfare page switch and mCurrentTask, and the
 * click PendingIntents are rebuilt from the same data, so the text shown and the tap target stay
 * in step.
 */
package com.torbedor.widge.widget.WelfareWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.core.net.toUri
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Android may create a new provider instance for each broadcast, so everything that must outlive
 * one callback lives in the companion object rather than in instance fields.
 */
class WelfareAppWidget : AppWidgetProvider() {

    /**
     * Process-wide state shared by every provider instance and by the static entry points that
     * other code calls.
     */
    companion object {
        const val TAG = "widget_welfare"

        private const val BASE_SCHEME = "djireadertf://com.vellelor.iReader.dj.speed" // 基础路径前缀
        /**
         * This URI already carries tab=welfare; the click builders call clearQuery before adding
         * their own parameters, so the tab value is not duplicated.
         */
        const val SCHEME_TO_WELFARE_TAB = "${BASE_SCHEME}/tab?tab=welfare"
        const val SCHEME_TO_LOGIN = "${BASE_SCHEME}/goto_login"

        /**
         * Holds one pending listener for the add-widget result; addCallBack replaces any earlier
         * one, and onEnabled or onDisabled drop it.
         */
        private var mCallBack: Callback? = null

        /**
         * Parsed task data that both the renderer and the click-intent builders read; null means
         * no task is in memory yet or the last update carried a null JSON.
         */
        private var mCurrentTask: TaskListWrapper? = null

        /**
         * SupervisorJob keeps a failure in one child from cancelling the scope, and
         * Dispatchers.Default keeps the polling loop off the main thread.
         */
        private val mScope :CoroutineScope= CoroutineScope(SupervisorJob() + Dispatchers.Default)
        /**
         * The single polling loop; onUpdate starts a new one only while this is null or no longer
         * active, so repeated updates do not stack loops.
         */
        private var mJob: Job? = null


         // 静态上次心跳时间
        private var lastUpdateTimeTmp = 0L
        //提供一个addCallBack的方法，传入Callback
        @JvmStatic
        fun addCallBack(callback: Callback) {
            // The callback is stored, not invoked here; onEnabled replies to it once the system
            // reports that the first widget instance exists.
            log("福利页组件开始添加桌面 组件  addCallBack ${callback.hashCode()}")
             mCallBack = callback
        }

        @JvmStatic
        fun clearCallBack() {
            mCallBack = null
        }

        @JvmStatic
        fun getCallBack(): Callback? {
            return mCallBack
        }


        /**
         * 外部直接调用该接口
         * */
        @JvmStatic
        fun updateWelfareInfo(json: JSONObject?) {
            // A null payload clears the in-memory task, so the next render falls back to the
            // cached copy or to the default layout.
            if (json == null) {
                log("协议json 字段为null")
                mCurrentTask = null
                return
            }
            try {
                // The JSON is persisted only after parse returns. If parsing throws, the previous
                // mCurrentTask stays and nothing is saved. Nothing is redrawn here; callers must
                // follow up with autoUpdate.
                mCurrentTask = TaskListWrapper.parse(json)
                WelfareWidgetUtil.setWelfareSPData(json.toString())
            } catch (e: Exception) {
                log("updateWelfareInfo --catch 异常")
            }
        }

        /**
         * 主动触发整个widget刷新函数
         * */
        @JvmStatic
        fun autoUpdate() {
            // Any exception from the manager or the broadcast is printed and swallowed, so callers
            // never see a failure.
            try {
                val appWidgetManager =
                    AppWidgetManager.getInstance(APP.getAppContext()) ?: return
                val thisWidget =
                    ComponentName(APP.getAppContext(), WelfareAppWidget::class.java)
                // Returns early when no instance of this widget is placed, so no broadcast is sent
                // for an empty home screen.
                val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
                if (allWidgetIds == null || allWidgetIds.isEmpty()) {
                    return
                }
                // An explicit broadcast to this provider with ACTION_APPWIDGET_UPDATE and every
                // placed id takes the same path as a system update through onReceive and onUpdate.
                val intent = Intent(APP.getAppContext(), WelfareAppWidget::class.java)
                intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds)
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "( WelfareAppWidget )-->主动触发了更新逻辑")
                }
                APP.getAppContext().sendBroadcast(intent)

                // 检查 UI 层维护的 WebView 是否已创建。如果没有，则准备一个。
                if (!WidgetBridgeWebViewHelper.isWebViewCreated() && PluginRely.getCurrActivity() != null) {
                    // The bridge WebView needs an Activity context, so it is prepared only while
                    // one is current; otherwise this step is skipped until a later call.
                    WidgetBridgeWebViewHelper.init(PluginRely.getCurrActivity())
                    WidgetBridgeWebViewHelper.prepareWebView()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * 日志输出封装
         * @param logStr 待输出字符串
         */
        fun log(logStr: String) {
            LOG.D(TAG, "[WelfareAppWidget] $logStr")
        }
    }
    // 心跳逻辑处理
     private fun handlePolling(){
        // The first tick after process start only records a timestamp, so a day change can be
        // detected from the second tick, about five minutes later, onward.
        if (lastUpdateTimeTmp == 0L) {
            lastUpdateTimeTmp = System.currentTimeMillis() // 首次心跳到来前没有上次刷新时间，把当前时间设为上次刷新时间
            return
        }
        // 获取上次刷新时间和当前刷新时间
        val lastDate: String = WelfareWidgetUtil.getTempStr(lastUpdateTimeTmp)
        // getTempStr turns both timestamps into strings; differing non-empty strings are treated
        // as a day boundary crossed between two ticks.
        log("上次更新的时间 lastDate = $lastDate")
        val tempTime: Long = System.currentTimeMillis()
        val currentDate: String = WelfareWidgetUtil.getTempStr(tempTime)
        log("当前更新的时间 currentDate = $currentDate")

        // If either string is empty, the day-change branch is skipped, and this tick only prepares
        // the WebView when an Activity is present.
        if (lastDate.isNotEmpty() && currentDate.isNotEmpty() && lastDate != currentDate) {
            log("---已经跨天了，开始重置---")
            if (PluginRely.getCurrActivity() != null) {
                WidgetBridgeWebViewHelper.init(PluginRely.getCurrActivity())
                WidgetBridgeWebViewHelper.prepareWebView()
            }
            // 心跳到来期间时间已经跨天，刷新桌面以及预加载
            autoUpdate()
        } else if (PluginRely.getCurrActivity() != null) {
            // With no day change, every tick still re-initialises and prepares the bridge WebView
            // whenever an Activity is current.
            WidgetBridgeWebViewHelper.init(PluginRely.getCurrActivity())
            WidgetBridgeWebViewHelper.prepareWebView()
        }
        // The timestamp is updated on every tick after the first, so each comparison covers only
        // one polling interval.
        lastUpdateTimeTmp = tempTime // 记录这次的刷新时间
    }

    // 更新部件界面的逻辑
    private fun updateWelfareWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // The appWidgetId argument is still the one that gets updated; this lookup only guards
        // against having no placed instances at all.
        val componentName = ComponentName(context, WelfareAppWidget::class.java)
        val allWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        if (allWidgetIds.isEmpty()) { // 没有有效的部件Id，直接return
            return
        }

        // A fresh RemoteViews is built on each call, so any view not set below keeps the values
        // from the layout resource rather than from an earlier render.
        val views =
            RemoteViews(context.packageName, R.layout.welfare_task_widget_layout)

        // Login state is read once here but read again inside getCenterClickIntent, so the text
        // and the center tap target are computed from separate calls.
        val isLoginSuc = PluginRely.isLoginSuccess()
        // 未登录时，只显示中间的领取按钮，具体点击逻辑在getCenterClickIntent中
        if (!isLoginSuc) {
            // Logged out: only the center bubble is shown with fixed text, and the task branch
            // below is skipped because it also requires login.
            views.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
            views.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
            views.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)
            views.setTextViewText(R.id.wel_widget_pop_center_tv1, "大量金币")
            views.setTextViewText(R.id.wel_widget_pop_center_tv2, "立即领取")
        }

        // 已登录但福利页开关关闭时，同样只显示中间的领取按钮
        if (!WelfareWidgetUtil.getWelfarePageConfig() && isLoginSuc) {
            // Logged in but the welfare page switch is off: same center-only layout, and the task
            // branch below is skipped because it needs the switch on.
            views.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
            views.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
            views.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)
            views.setTextViewText(R.id.wel_widget_pop_center_tv1, "大量金币")
            views.setTextViewText(R.id.wel_widget_pop_center_tv2, "立即领取")
        }

        // 内存中没有任务数据时，尝试从缓存中恢复
        if (mCurrentTask == null) {
            // Restores from the cached JSON string through WelfareWidgetUtil.updateWelfareInfo;
            // the task branch below runs only if mCurrentTask is non-null after that call.
            log("mCurrentTask为null 尝试从缓存中获取")
            val welfareSPData = WelfareWidgetUtil.getWelfareSPData()
            if (welfareSPData != null) {
                WelfareWidgetUtil.updateWelfareInfo(welfareSPData)
            }
        }

        // 已登录且福利页开关打开时，按气泡A、气泡B的任务数据展示
        if (mCurrentTask != null && isLoginSuc && WelfareWidgetUtil.getWelfarePageConfig()) {
            // The four bubbleA/bubbleB null checks are mutually exclusive, so exactly one layout
            // applies when the task exists. If the task is still null, none runs and the layout
            // defaults stand.
            if (mCurrentTask?.bubbleA == null && mCurrentTask?.bubbleB != null) {
                // 气泡A没有任务，气泡B有任务：左侧展示默认的赚金币，右侧展示气泡B的任务
                log("展示两个个气泡，气泡A为空 展示赚金币，展示气泡B任务")
                views.setViewVisibility(R.id.wel_widget_pop_center, View.GONE)
                views.setViewVisibility(R.id.wel_widget_pop_left_rl, View.VISIBLE)
                views.setViewVisibility(R.id.wel_widget_pop_right_rl, View.VISIBLE)
                views.setTextViewText(R.id.wel_widget_pop_left_tv_1, "赚金币")
                views.setImageViewResource(
                    R.id.wel_widget__pop_left_img,
                    R.drawable.icon_welfare_gold
                )
                // The center image is chosen from bubbleB's reward_type here even though the
                // center bubble is hidden in this case.
                views.setImageViewResource(
                    R.id.wel_widget__pop_center_img,
                    if (mCurrentTask?.bubbleB?.reward_type == 1) R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold
                )
                views.setTextViewText(R.id.wel_widget_pop_left_tv_2, "看听赚金币")
                // Because && binds tighter than ||, this reads as isCountDown true, or bubbleB
                // present with amount 0.0, and shows "倒计时中". Otherwise, reward_type 1 with amount
                // 1.5 gives "1.5元", and any other reward type goes through formatDoubleValue.
                views.setTextViewText(
                    R.id.wel_widget_pop_right_tv_1,
                    if (mCurrentTask?.bubbleB?.isCountDown == true || mCurrentTask?.bubbleB != null && mCurrentTask?.bubbleB?.amount == 0.0) "倒计时中" else if (mCurrentTask?.bubbleB?.reward_type == 1) mCurrentTask?.bubbleB?.amount.toString() + "元" else WelfareWidgetUtil.formatDoubleValue(
                        mCurrentTask?.bubbleB?.amount
                    )
                )

                views.setImageViewResource(
                    R.id.wel_widget__pop_right_img,
                    if (mCurrentTask?.bubbleB?.reward_type == 1) R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold
                )
                // An empty or null bubbleB title falls back to "开宝箱".
                val titleB =
                    if (mCurrentTask?.bubbleB?.title?.isNotEmpty() == true) mCurrentTask?.bubbleB?.title else "开宝箱"
                views.setTextViewText(R.id.wel_widget_pop_right_tv_2, titleB)
            }
            // With only bubbleA present, the center bubble shows A's reward, and the side bubbles
            // are hidden.
            if (mCurrentTask?.bubbleA != null && mCurrentTask?.bubbleB == null) {
                // 气泡A有任务，气泡B没有任务：只展示中间的气泡A任务
                log("只展示一个气泡，气泡B为空，展示气泡A任务")
                views.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
                views.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
                views.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)
                // An amount of exactly 0.0 shows "赚金币" instead of a value, and reward_type 1 adds
                // the 元 suffix to the raw amount string.
                views.setTextViewText(
                    R.id.wel_widget_pop_center_tv1,
                    if (mCurrentTask?.bubbleA?.amount == 0.0) "赚金币" else if (mCurrentTask?.bubbleA?.reward_type == 1) mCurrentTask?.bubbleA?.amount.toString() + "元" else WelfareWidgetUtil.formatDoubleValue(
                        mCurrentTask?.bubbleA?.amount
                    )
                )
                views.setImageViewResource(
                    R.id.wel_widget__pop_center_img,
                    if (mCurrentTask?.bubbleA?.reward_type == 1) R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold
                )
                // run is used only for a null-safe title check; an empty or missing title falls
                // back to "看听赚金币".
                views.setTextViewText(
                    R.id.wel_widget_pop_center_tv2, mCurrentTask?.bubbleA.run {
                        if (this?.title?.isNotEmpty() == true) mCurrentTask?.bubbleA?.title else "看听赚金币"
                    }

                )
            }
            // Both bubbles null means every task was claimed, so the fixed gold-coin fallback is
            // shown in the center.
            if (mCurrentTask?.bubbleA == null && mCurrentTask?.bubbleB == null) {
                // 气泡A、气泡B都没有任务：展示兜底样式
                log("只展示一个气泡，气泡A B气泡任务全部领取完，展示兜底")
                views.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
                views.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
                views.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)
                views.setTextViewText(R.id.wel_widget_pop_center_tv1, "赚金币")
                views.setImageViewResource(
                    R.id.wel_widget__pop_center_img,
                    R.drawable.icon_welfare_gold
                )
                views.setTextViewText(R.id.wel_widget_pop_center_tv2, "看听赚金币")
            }
            // Both present: A fills the left bubble and B the right, using the same amount,
            // countdown and icon rules as the single-bubble cases.
            if (mCurrentTask?.bubbleA != null && mCurrentTask?.bubbleB != null) {
                // 气泡A和气泡B的任务数据都存在，展示两个气泡
                log("展示了两个气泡，mCurrentTask = $mCurrentTask")
                views.setViewVisibility(R.id.wel_widget_pop_center, View.GONE)
                views.setViewVisibility(R.id.wel_widget_pop_left_rl, View.VISIBLE)
                views.setViewVisibility(R.id.wel_widget_pop_right_rl, View.VISIBLE)
                // Example: bubbleA with amount 0.0 shows "赚金币"; with reward_type 1 and amount 2.0
                // it shows "2.0元".
                views.setTextViewText(
                    R.id.wel_widget_pop_left_tv_1,
                    if (mCurrentTask?.bubbleA?.amount == 0.0) "赚金币" else if (mCurrentTask?.bubbleA
                            ?.reward_type == 1
                    ) mCurrentTask?.bubbleA?.amount
                        .toString() + "元" else WelfareWidgetUtil.formatDoubleValue(
                        mCurrentTask?.bubbleA?.amount
                    )
                )
                views.setImageViewResource(
                    R.id.wel_widget__pop_left_img,
                    if (mCurrentTask?.bubbleA?.reward_type == 1) R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold
                )
                views.setTextViewText(
                    R.id.wel_widget_pop_left_tv_2,
                    if (mCurrentTask?.bubbleA
                            ?.title?.isNotEmpty() == true
                    ) mCurrentTask?.bubbleA?.title else "看听赚金币"
                )
                // Same rule as the B-only case: a countdown, or a zero amount, shows "倒计时中"
                // instead of a value.
                views.setTextViewText(
                    R.id.wel_widget_pop_right_tv_1,
                    if (mCurrentTask?.bubbleB?.isCountDown == true || mCurrentTask?.bubbleB != null && mCurrentTask?.bubbleB?.amount == 0.0) "倒计时中" else if (mCurrentTask?.bubbleB?.reward_type == 1) mCurrentTask?.bubbleB?.amount.toString() + "元" else WelfareWidgetUtil.formatDoubleValue(
                        mCurrentTask?.bubbleB?.amount
                    )
                )
                views.setImageViewResource(
                    R.id.wel_widget__pop_right_img,
                    if (mCurrentTask?.bubbleB?.reward_type == 1) R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold
                )
                val titleB =
                    if (mCurrentTask?.bubbleB?.title?.isNotEmpty() == true) mCurrentTask?.bubbleB?.title else "开宝箱"

                views.setTextViewText(R.id.wel_widget_pop_right_tv_2, titleB)
            }
        }

        // The root, background and four click targets are set on every path, including the
        // logged-out and switch-off cases.
        views.setViewVisibility(R.id.welfare_widget_layout, View.VISIBLE)
        views.setImageViewResource(
            R.id.wel_widget_bg_iv,
            R.drawable.bg_welfare_task_widget
        )

        // Each PendingIntent reads mCurrentTask when it is built here, so a tap opens the target
        // for the data of this render.
        views.setOnClickPendingIntent(R.id.wel_widget_pop_center, getCenterClickIntent())
        views.setOnClickPendingIntent(R.id.wel_widget_pop_left_rl, getLeftClickIntent())
        views.setOnClickPendingIntent(R.id.wel_widget_pop_right_rl, getRightClickIntent())
        // 给一个父布局添加点击事件，跳转福利页面
        views.setOnClickPendingIntent(R.id.welfare_widget_layout, getLayoutIntent())
        // Only the given id is pushed; onUpdate calls this once per id.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Runs for system updates and for the broadcasts sent by autoUpdate, and it is the only place
     * that starts the polling loop.
     */
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // A null or empty id array returns before the polling loop can start.
        if (null == appWidgetIds || appWidgetIds.isEmpty()) {
            return
        }
        for (appWidgetId in appWidgetIds) {
            // Ids are skipped one by one when the context or manager is null, and the loop still
            // continues to the polling check.
            if (context != null && appWidgetManager != null) {
                log("(WelfareWidgetProvider.kt)-->onUpdate appWidgetId = $appWidgetId")
                updateWelfareWidget(context, appWidgetManager, appWidgetId)
            }
        }
        // 启动心跳轮询，每5分钟检查一次是否跨天
        if (mJob == null || mJob?.isActive == false) {
            // The loop runs handlePolling and then waits 300000 ms, which is five minutes, until
            // mJob is cancelled in onDisabled.
            mJob = mScope.launch {
                while (isActive) {
                    handlePolling()
                    delay(300000)
                }
            }
        }
    }

    /**
     * Fires for each removal. The state report afterwards lets WelfareWidgetUtil record whether
     * any instance is left.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        log("----- onDeleted 执行----")
        // Reported before reportWidgetState, so the delete event comes first.
        WelfareWidgetUtil.reportWidgetDelete()

        //再次上报一下，是否还有组件存在的状态
        WelfareWidgetUtil.reportWidgetState(context)

    }

    /**
     * The system calls this when the last instance is removed, so the loop and the callback are no
     * longer needed.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        log("---- 所有组件都被移除，彻底清理 ----")
        // 停止轮询协程释放资源
        mJob?.cancel()
        // Clearing mJob lets a later onUpdate start a fresh loop after a widget is placed again.
        mJob = null

        // 清理静态强引用
        mCallBack = null
    }

    /**
     * Called when the first instance is placed; this is where a pending add-widget request gets
     * its answer.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        log("----- onEnabled 执行 -----")
        WelfareWidgetUtil.reportWidgetCreate()
        //上报 是否还有存在的组件
        WelfareWidgetUtil.reportWidgetState(context)

        // A reply bundle with addWidgetResult set to 1 is sent at most once, because the callback
        // is cleared right after it is invoked.
        if (mCallBack != null) {
            // 回传组件添加成功的结果
            val reply = Bundle()
            reply.putInt("addWidgetResult", 1)
            log("---回调enabled mCallBack 添加成功")
            mCallBack?.onReply(reply)

            // 清理静态强引用
            clearCallBack()
        }
    }

    /**
     * super.onReceive handles the standard widget actions first; the code below then acts on
     * selected actions.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // Actions other than the two listed are left to super.onReceive.
        when (intent!!.action) {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                val thisWidget: ComponentName? = context?.let {
                    ComponentName(
                        it,
                        WelfareAppWidget::class.java
                    )
                }
                // Ids are looked up from the manager instead of read from the intent extra, so
                // every placed instance is refreshed.
                val allWidgetIds =
                    AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget)
                if (null != allWidgetIds && allWidgetIds.isNotEmpty()) {
                    log("(WelfareAppWidget)-->onReceive  刷新")
                    // Passes all current ids back through onUpdate, which also keeps the polling
                    // loop running.
                    onUpdate(context, AppWidgetManager.getInstance(context), allWidgetIds)
                }
            }
            // 组件添加成功的广播
            "com.vellelor.iReader.dj.speed.welfare.appwidget.add" -> {
                // This custom action is only logged; it changes no state.
                log("(WelfareAppWidget)-->onReceive  收到添加成功广播！")
            }
        }
    }

    /**
     * 中间气泡的点击跳转
     */
    private fun getCenterClickIntent(): PendingIntent {
        // base stays null unless a task exists, so the plain URI is used when there is no task
        // data.
        var base: Uri.Builder? = null
        val uri: Uri
        // Logged out, or the welfare switch off: the tap goes to the login URI, matching the
        // center-only layout drawn in those states.
        if (PluginRely.isLoginSuccess() && WelfareWidgetUtil.getWelfarePageConfig()) {
            uri = SCHEME_TO_WELFARE_TAB.toUri()
            // With no task in memory, the URI stays the plain welfare-tab one with no action
            // parameters.
            if (mCurrentTask != null) {
                base = uri.buildUpon()
                log("点击任务跳转 builder != null ： ${base != null}")
                // Only when bubbleA alone is present does the tap carry A's task. Example:
                // task_type "sign" gives
                // tab=welfare&action=handletask&task=sign&open_welfare=true; the type
                // "new_user_seven_reading_ext" sets open_welfare=false.
                if (mCurrentTask?.bubbleB == null && mCurrentTask?.bubbleA != null) {
                    base.clearQuery()
                    base.appendQueryParameter("tab","welfare")
                        .appendQueryParameter("action","handletask")
                        .appendQueryParameter("task",mCurrentTask?.bubbleA?.task_type)
                        .appendQueryParameter("open_welfare",(mCurrentTask?.bubbleA?.task_type != "new_user_seven_reading_ext").toString())
                }else{
                    // Every other task state, including both bubbles present, sends task=none with
                    // open_welfare=false.
                    base.clearQuery()
                    base.appendQueryParameter("tab","welfare")
                        .appendQueryParameter("action","handletask")
                        .appendQueryParameter("task","none")
                        .appendQueryParameter("open_welfare",false.toString())
                }
            }
        } else {
            uri = SCHEME_TO_LOGIN.toUri()
        }

        // Prefers the rebuilt query when one was made; otherwise it uses the bare welfare or login
        // URI.
        val scheme = base?.build() ?: uri
        val centerClickIntent = Intent()
        centerClickIntent.action = Intent.ACTION_VIEW
        centerClickIntent.data = scheme

        // All four builders use request code 0, but the data URI takes part in PendingIntent
        // matching, so different URIs give separate PendingIntents. FLAG_UPDATE_CURRENT refreshes
        // an existing match.
        return PendingIntent.getActivities(
            APP.getAppContext(),
            0, arrayOf(centerClickIntent),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The left bubble is bubbleA when both exist, or the fixed "赚金币" entry when A is missing and B
     * is present.
     */
    private fun getLeftClickIntent(): PendingIntent {
        val base = SCHEME_TO_WELFARE_TAB.toUri().buildUpon()

        if (mCurrentTask != null) {
            log("A气泡 点击任务跳转 builder != null ： ${base != null}")
            // open_welfare is true only for a present bubbleA whose task_type is not
            // "new_user_seven_reading_ext"; a missing A sends task=none and false.
            val isOpen =
                mCurrentTask?.bubbleA != null && mCurrentTask?.bubbleA?.task_type != "new_user_seven_reading_ext"
            base.clearQuery()
                .appendQueryParameter("tab", "welfare")
                .appendQueryParameter("action", "handletask")
                .appendQueryParameter(
                    "task",
                    if (mCurrentTask?.bubbleA == null) "none" else mCurrentTask?.bubbleA
                        ?.task_type
                )
                .appendQueryParameter("open_welfare", isOpen.toString())
        } else {
            // Without task data, no clearQuery happens, and tab=welfare is appended to the base
            // query.
            log("A气泡 点击任务跳转 getCurrentTaskInfo() == null ")
            base.appendQueryParameter("tab", "welfare")
        }

        // The built URI is logged in full so the tap target can be checked against what the widget
        // shows.
        val scheme = base.build()
        log("A气泡  点击任务跳转 跳转scheme 协议 ： $scheme")
        val centerClickIntent = Intent()
        centerClickIntent.action = Intent.ACTION_VIEW
        centerClickIntent.data = scheme

        // Same PendingIntent setup as the center bubble; only the data URI differs.
        return PendingIntent.getActivities(
            APP.getAppContext(),
            0, arrayOf(centerClickIntent),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The right bubble always shows bubbleB, so its tap uses the doWelfareTask action with B's
     * jumpKey instead of a task type.
     */
    private fun getRightClickIntent(): PendingIntent {
        val base = SCHEME_TO_WELFARE_TAB.toUri().buildUpon()

        if (mCurrentTask != null) {
            log("B气泡 点击任务跳转 builder != null ： ${base != null}")
            // jumpKey is taken only from a present bubbleB; when bubbleB is null the value passed
            // is null.
            base.clearQuery()
                .appendQueryParameter("tab", "welfare")
                .appendQueryParameter("action", "doWelfareTask")
                .appendQueryParameter(
                    "jumpKey",
                    if (mCurrentTask?.bubbleB == null) null else mCurrentTask?.bubbleB
                        ?.jumpKey
                )
        } else {
            // Without task data, this builds the same URI as the left bubble's no-task case.
            log("B气泡 点击任务跳转 getCurrentTaskInfo() == null ")
            base.appendQueryParameter("tab", "welfare")
        }

        val scheme = base.build()
        log("B气泡 点击任务跳转 跳转scheme 协议 ： $scheme")
        val centerClickIntent = Intent()
        centerClickIntent.action = Intent.ACTION_VIEW
        centerClickIntent.data = scheme

        // Request code 0 again; the distinct action parameter in the URI keeps this apart from the
        // left bubble's PendingIntent.
        return PendingIntent.getActivities(
            APP.getAppContext(),
            0, arrayOf(centerClickIntent),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * 点击父布局（除气泡外）--> 跳转到福利页
     */
    private fun getLayoutIntent(): PendingIntent {
        // The query is fixed, so a tap anywhere outside the bubbles gives the same target whatever
        // the task, login or switch state.
        val base = SCHEME_TO_WELFARE_TAB.toUri().buildUpon()
            .clearQuery()
            .appendQueryParameter("tab", "welfare")
            .appendQueryParameter("action","goWelfareFromWidget") // 代表意思从桌面组件进来的跳转福利页面


        // No task or login check applies here, unlike the center bubble.
        val scheme = base.build()
        log("父布局  点击任务跳转 跳转scheme 协议 ： $scheme")
        val centerClickIntent = Intent()
        centerClickIntent.action = Intent.ACTION_VIEW
        centerClickIntent.data = scheme

        // The goWelfareFromWidget action makes this URI differ from every bubble's, so it gets its
        // own PendingIntent.
        return PendingIntent.getActivities(
            APP.getAppContext(),
            0, arrayOf(centerClickIntent),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

}
