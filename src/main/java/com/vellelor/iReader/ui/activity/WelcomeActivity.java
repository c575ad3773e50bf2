/*
 * Runs the cold-start screen: once the window is attached it shows the privacy dialog if one is
 * due, then runs app-wide setup in initApp, may load a splash ad, and starts a worker thread that
 * rebuilds launchIntent to target ActivityBookShelf. Progress lives in three bit masks:
 * pendingFlags holds the steps that must finish, stateFlags the steps that have finished, and
 * preTaskState the prerequisites for the new-user info collection screen. Each finished step posts
 * message 15 to the front of the handler queue, and dispatchMessage opens the bookshelf and
 * finishes this screen only once every pending bit is set. The same handler also takes codes 22,
 * 26, 187, 188, 210005 and 210012, and it is handed to the ad view and exposed through getHandler.
 * Context methods are overridden so that resources, the class loader, the layout inflater and
 * service calls go through the application or plugin objects.
 */
package com.vellelor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import calendar.CalendarHelper;
import com.android.internal.util.exceptionHandler.ToastExceptionHandler;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.app.tech.trace.api.TraceEvent;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorInitializer;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorReporter;
import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamUtil;
import com.torbedor.iReader.adThird.AdSdkManager;
import com.torbedor.iReader.adThird.AdTrackHelper;
import com.torbedor.iReader.adThird.HuaweiAdInitHelper;
import com.torbedor.iReader.adThird.HwMarketTracker;
import com.torbedor.iReader.adThird.IpAddressProvider;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppFlags;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.InitTaskRunner;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.app.ReyunHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.TabSourceHelper;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.coldread.ColdStartHelper;
import com.torbedor.iReader.bookshelf.manager.DeepLinkParser;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ThemeConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.CloudUiHelper;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadHelper;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.service.PluginServiceProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadUtilHelper;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MiscHelper;
import com.torbedor.iReader.tools.NotificationStatusUtil;
import com.torbedor.iReader.tools.StartupHelper;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.TempFileHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.FetcherHelper;
import com.torbedor.iReader.ui.view.widget.ToastWidget;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.WidgetInitializer;
import com.torbedor.sls.Sls;
import com.torbedor.widge.widget.WidgetUtil;

import config.ConfigHelper;
import dao.BookRecordDao;
import screen.ActivityHelper;
import startup.AppConfig;
import app.trace.model.CustomCommonTechTrace;
import tracker.TrackerManager;
import worker.TaskThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：隐私弹窗、开屏广告与启动初始化，完成后跳转书架。
 */
@SuppressLint("Activity 继承")
public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver, ScreenAutoTracker {
    /**
     * Used as the log tag by logDebug, and by WelcomeHandler when it logs each message code in
     * debuggable builds.
     */
    public static final String TAG = "WelcomeActivity_DJ";

    public static final String NEED_START_BOOKSHELF = "needStartBookShelf";

    private static final int SPLASH_TIMEOUT_MS = 5000;
    // 任务标识
    public static final String SPLASH_START_STEP = "splash";
    /**
     * Step names label each sendStepMessage call; every call posts the same message 15, whichever
     * name is given.
     */
    public static final String SPLASH_FAIL_STEP = "splash_fail";
    public static final String FINISH_INIT_STEP = "finish_init_app";
    public static final String PRIVACY_STEP = "privacy";
    public static final String INIT_STEP = "init";
    public static final String RESTART_STEP = "start_restart";
    public static final String RESUME_STEP = "resume";
    public static final String TOUFANG_BOOK_STEP = "toufang_book";
    public static final String LAUNCH_SEARCH_STEP = "launch_search";
    public static final String COLLECT_USER_INFO_STEP = "collect_user_info";
    public static final String COLLECT_INFO_OVERTIME_STEP = "collect_info_overtime";
    public static final String ABTEST_FAILED_STEP = "abtest_failed_when_collect";
    public static final String REYUN_BOOK_STEP = "reyun_book";
    /**
     * Event name shared by every CustomCommonTechTrace report about new-user info collection, from
     * "ready to collect" in onCreate through the stop reasons in dispatchMessage.
     */
    public static final String DJ_INIT_COLLECT_EVENT = "dj_init_collect_user_info";

    /**
     * Static: onPause sets it and onResume clears it. Message 15 does nothing while it is true, so
     * a launch that arrives in the background waits for the RESUME_STEP message that onResume
     * posts.
     */
    public static boolean isInBackground = false;
    /**
     * Null means not decided yet. isDelayedInitAdSdk fills it on its first call, and because it is
     * static the answer holds for the rest of the process.
     */
    public static Boolean delayInitAdSdk = null;
    public static boolean adEnabled = GuideManager.isGuideShown();
    /**
     * Set in onCreate when no "iReader_version" is stored. It is static so that isNewUser and
     * isDelayedInitAdSdk can read it without an instance.
     */
    private static boolean isNewUserFirstLaunch = false;

    // 启动步骤标记位
    private static final int FLAG_SPLASH = 1 << 1;        // 2
    /**
     * FLAG_PRE_INIT below has the same value 4. onCreate adds it to pendingFlags and the init
     * thread adds it to stateFlags, so it marks this same bit: once the init thread runs, initApp
     * returns early and the init requirement of message 15 is met.
     */
    private static final int FLAG_INIT_DONE = 1 << 2;     // 4
    private static final int FLAG_PRIVACY_DONE = 1 << 3;  // 8
    private static final int FLAG_COLLECT_INFO = 1 << 4;  // 16

    // 采集用户信息前置任务标记位
    private static final int FLAG_PRE_CONFIG = 1 << 0;  // 1
    /**
     * FLAG_PRE_SPLASH also equals FLAG_SPLASH (2), so message 22 adding it to stateFlags also
     * satisfies a pending splash step.
     */
    private static final int FLAG_PRE_SPLASH = 1 << 1;  // 2
    private static final int FLAG_PRE_INIT = 1 << 2;    // 4

    // 成员变量
    private int preTaskState = 0;                            // 前置任务完成状态
    /**
     * Compared with pendingFlags by hasAllPreTasksDone. Example: a returning user with splash and
     * privacy pending has pendingFlags 2|8|4 = 14. After privacy and init, stateFlags is 12 and 12
     * & 14 = 12, so no launch yet; once the splash sets bit 2 the result is 14 and the launch
     * proceeds.
     */
    private int stateFlags = 0;                              // 完成状态
    private int pendingFlags = 0;                            // 待完成状态
    /**
     * Set just before message 15 opens the shelf. If it is already true there, a duplicate-launch
     * event is tracked, and message 187 uses it to tell whether the shelf has already opened.
     */
    private boolean bookShelfLaunched;               // 书架已启动
    /**
     * Last stored app version; empty means a first launch. initApp parses it with Integer.parseInt
     * for the upgrade thresholds, so a stored value with non-digits throws there and ends initApp.
     */
    private String lastVersion;                       // 上一版本号
    /**
     * WelcomeHandler keeps only a weak reference, so messages still queued after the activity is
     * collected do not keep it alive.
     */
    public  Handler handler = new WelcomeHandler(this);
    private boolean needConfigMigration = false;                // 需要配置迁移
    private CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Run once from initApp, which returns early on later calls after the init bit is set.
     */
    private InitTaskRunner initTask = new InitTaskRunner();       // 初始化任务执行器
    /**
     * adProxy and adView are created in onCreate only for returning users who did not come from an
     * "rta" link. In every other case they stay null and the ad calls below are skipped.
     */
    private AdProxy adProxy;                           // 广告代理
    private IAdView adView;                             // 广告视图
    /**
     * Replaced by a second dialog when the first one is declined. preInit checks isShowing so that
     * it does not open a second dialog on top of one already showing.
     */
    private AlertDialog privacyDialog;                        // 隐私弹窗
    private Thread initThread;                            // 初始化线程
    /**
     * Starts as getIntent(). The init thread replaces it with an intent for ActivityBookShelf that
     * carries the original data, extras and action, and message 15 opens whatever it holds.
     */
    private Intent launchIntent;                           // 启动 Intent
    /**
     * Set in onStop. handleRestart clears it, so only the first of onRestart or onStart after a
     * stop acts on it.
     */
    private boolean wasStopped;                             // Activity 已停止
    private Activity selfActivity;                            // 自身引用

    // 回调后刷新状态，并延迟重新执行初始化
    private AppConfig.StateCallback permissionCallback = new AppConfig.StateCallback() {
        @Override
        public void onResult(boolean result) {
            // After a permission result, state is refreshed and initApp is scheduled to run again
            // 100 ms later on the handler. initApp returns at once if the init bit is already set.
            AppConfig.refreshState();

            WelcomeActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomeActivity.this.initApp();
                }
            }, 100L);

            BehaviorCollector.onStateChanged(result);
        }
    };

    /** PermissionTask's callback: the permission result goes to permissionCallback. */
    public permission.AppConfig.PermissionCallback getPermissionCallback() {
        // Adapts the permission task's callback type by forwarding the granted flag to
        // permissionCallback.
        return granted -> permissionCallback.onResult(granted);
    }

    // 资源缓存
    public Resources cachedResources = null;
    /**
     * The mClassLoader field lookup in getClassLoader runs only once. A null result is kept, which
     * turns off the rewrite step for good.
     */
    private boolean classLoaderFixed = false;
    private Field classLoaderField = null;

    /**
     * 执行主要初始化流程
     */
    private void initApp() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " init ");
        // When the init bit (value 4) is already set, this only re-posts message 15, so a waiting
        // launch is checked again and no setup runs twice.
        if ((stateFlags & FLAG_INIT_DONE) == FLAG_INIT_DONE) {
            sendStepMessage(INIT_STEP);
            LOG.APM_E(LOG.APM_SCREEN_TAG, " init do return because finish init app");
            return;
        }
        APP.initVolcanoEngine(getApplication());
        ActivityUtil.prepare();
        ActivityUtil.welcomeInitDone = true;
        APP.initAPPOnWelcome();
        OAIDHelper.fetcherCertVersion();
        Device.refreshDeviceInfo();
        // The ad SDK is initialised here only for first launches with the SDK enabled; returning
        // users get their third-party SDK setup further down, after the privacy check.
        if (isNewUserFirstLaunch && ActivityUtil.adSdkEnabled) {
            AdSdkManager.getInstance().init();
        }
        Account.getInstance().checkLogin(APP.getAppContext(), null);
        SensorsDataHelper.init(this);
        handleRtaData();
        Sls.INSTANCE.init(APP.getAppContext());
        AccountParamUtil.init();
        DeviceInfor.fetchTFReportIMEI();
        DeviceInfor.fetchTFReportOAID();
        AdTrackHelper.scheduleDelayedFlush();

        // appCreated is cleared by the init thread after it reports app_start, so the launch
        // source is tracked once per process.
        if (IreaderApplication.appCreated) {
            reportLaunchSource(launchIntent);
        }

        initTask.run();
        ABTestUtil.fetchAbGroup(ABTestUtil.FetcherModel.FIRST_CACHE_THEN_NET);
        loadDiffPlugins();
        APP.initOnPermission();
        SensorsDataHelper.loginUser(Account.getInstance().getUserName());
        ToastExceptionHandler.init();
        BehaviorInitializer.init();
        HwMarketTracker.report();
        if (isNewUserFirstLaunch) {
            AdTrackHelper.trackToufangNewLaunch();
        }
        // Third-party SDKs start here only for returning users not launched from an "rta" link,
        // and only when the privacy agreement has been accepted.
        if (!isNewUserFirstLaunch && !AppFlags.fromRta) {
            if (ActivityUtil.isAgreed()) {
                LOG.D("sdk_switch_hycoon", "【sdk开关】冷启动同意隐私协议，准备初始化广告 sdk");
                APP.initDJThirdSDK(IreaderApplication.getInstance());
            } else {
                LOG.APM_I(LOG.APM_SCREEN_TAG, " 用户没有同意隐私协议，不执行三方sdk初始化 ");
            }
        }
        SensorsDataHelper.trackInstallProfile();
        SensorsDataHelper.trackAppInstall2();
        IpAddressProvider.loadIp();
        // The calendar setting is read on a TaskDispatcher task; when unset it defaults to
        // CalendarHelper.isEnabledByDefault, and a reminder is requested only when it is on.
        TaskDispatcher.post(() -> {
            boolean isShowCalendar = PluginRely.getSPBoolean("key_calendar_setting", CalendarHelper.isEnabledByDefault(APP.getAppContext()));
            if (isShowCalendar) {
                PluginRely.requstAndAddCalendarReminder();
            }
        });
        GoldHelper.getInstance().pullCfgAndSave();
        TrackerManager.getInstance().flushPending();
        LOG.APM_I(LOG.APM_SCREEN_TAG, " 当前用户是 " + (TextUtils.isEmpty(lastVersion) ? "新用户" : "老用户"));
        if (!TextUtils.isEmpty(lastVersion)) {
            int lastVersionCode = Integer.parseInt(lastVersion);
            // The stored version differs from Device.APP_UPDATE_VERSION, so this is an upgrade:
            // fetchers are refreshed, the listen flag is reset, and the stored channel id and
            // version name are reported as the old values.
            if (!lastVersion.equalsIgnoreCase(Device.APP_UPDATE_VERSION)) {
                FetcherHelper.refresh(false);
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", false);

                reportBetaUpgrade(SPHelper.getInstance().getString("dj_channel_id", ""),
                        SPHelper.getInstance().getString("dj_version_name", ""));

            } else {
                String lastReportVersion = SPHelper.getInstance().getString("dj_version_name", "");
                if (!TextUtils.isEmpty(lastReportVersion) &&
                        !lastReportVersion.equalsIgnoreCase("5.5.0.2")) {
                    reportBetaUpgrade(SPHelper.getInstance().getString("dj_channel_id", ""),
                            lastReportVersion);
                }
            }
            // The thresholds rise in order and each block runs for any last version below it.
            // Example: last version 17120000 skips this pair (not below 17118056 and not equal to
            // it) but runs every later block, since it is below 17134056 and all higher
            // thresholds.
            if (lastVersionCode < 17118056) {
                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);

            } else if (lastVersionCode == 17118056) {

                // Writes the stored value back, or false when none is stored, so the key exists
                // afterwards.
                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", false));

            }
            if (lastVersionCode < 17134056) {
                BookRecordDao.getInstance().delete(null);
                TempFileHelper.clear();

            }
            if (lastVersionCode < 17140056) {
                // Only when the current reading theme is "theme_pager" is it applied again with a
                // freshly built render config and the read style recorded for it.
                if (ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName.equals("theme_pager")) {
                    ConfigMgr.getInstance().getReadConfig().changeThemeTo("theme_pager", ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                }
                // Makes the shelf-to-record merge run further down, after checkTouristAtStartup.
                needConfigMigration = true;
                ConfigHelper.resetConfig();
                String path = TempFileHelper.getPath();
                // The font is reset to the system default unless TempFileHelper's path is
                // non-null, exists, and contains the package marker checked here.
                if (!(path != null && FILE.isExist(path) && path.contains("com.vellelor.iReader.dj.speed"))) {
                    new ConfigChanger().fontFamilyTo("系统默认", "系统默认", 0);
                }
            }

            if (lastVersionCode < 17404056) {
                MsgChannelManager.getInstance().updateChannel(String.valueOf(8));
            }

            if (lastVersionCode < 20055056) {
                SharedPreferences localReadSettings = APP.getAppContext().getSharedPreferences("ReadSetting",
                        APP.getPreferenceMode());
                // -1000 is the default returned when no TTSMode is stored. Only in that case, and
                // only when the voice id is "4114", is the online voice and its name replaced.
                if (localReadSettings != null && localReadSettings.getInt("TTSMode", -1000) == -1000) {
                    String voiceId = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
                    if (!TextUtils.isEmpty(voiceId) && voiceId.equals("4114")) {
                        ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
                        ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                    }
                }
            }

            if (lastVersionCode < 20075056) {
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);

            }

        } else {
            // First launch: apply the default theme, record the first start time, store the
            // non-recycler shelf layout, and report the upgrade event without old channel or
            // version fields.
            ConfigMgr.getInstance().getReadConfig().changeThemeTo(ThemeConfig.getDefaultThemeBg(), ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            SPHelper.getInstance().setLong("dejian_version_first_start_time", Util.getServerTimeOrPhoneTime());
            SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
            reportBetaUpgrade(null, null);
        }

        PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
        // True only for returning users, since lastVersion is empty on a first launch.
        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", !TextUtils.isEmpty(lastVersion));

        // Splash loading and the ad strategy request run only for returning users not launched
        // from an "rta" link, the same case in which onCreate built adProxy.
        if (!isNewUserFirstLaunch && !AppFlags.fromRta) {
            loadAd("");
            if (adProxy != null) {
                LOG.D("sdk_switch_hycoon", "======= 开屏请求策略 ==========");
                adProxy.loadAdStrategy(Account.getInstance().getUserName(), null);
                AdUtil.sendDelayFetchTactic("cold");
            }
        }
        Util.isMIUI();
        Util.isFlyme();
        ShelfRecordManager.getInstance().checkTouristAtStartup();
        if (needConfigMigration) {
            // Set by the 17140056 upgrade step above.
            ShelfRecordManager.getInstance().forceMergeShelfToRecordList();
        }
        ShelfRecordManager.getInstance().syncFromServer(false);
        DBAdapter.getInstance().fixIsExistInBookShelf();
        DBAdapter.getInstance().patchDeleteRecordByBookId(0);
        // Set before the worker thread starts, so code that reads this flag sees welcome init as
        // done while the thread still runs.
        APP.hasExcuteWelcomeInit = true;
        // An empty remark becomes the start_step_type value that reportAppStart sends.
        startInitThread("");
        MiscHelper.runDeferred();
    }

    private boolean isLauncherIntent(Intent intent) {
        // True only for ACTION_MAIN with CATEGORY_LAUNCHER; a null intent gives an empty action
        // and so false.
        String action = intent == null ? "" : intent.getAction();
        Set<String> categories = intent == null ? null : intent.getCategories();

        return !StringUtil.isEmptyOrNull(action) && action.equals(Intent.ACTION_MAIN) && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER);

    }

    private void loadDiffPlugins() {
        // Each of the three plugins is loaded and its dex preloaded only when PluginManager does
        // not report it as loaded yet.
        if (!PluginManager.isLoaded("pluginwebdiff_djbookstore")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_djbookstore");
            PluginManager.preLoadDexFile("pluginwebdiff_djbookstore");
        }

        if (!PluginManager.isLoaded("pluginwebdiff_djcommon")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_djcommon");
            PluginManager.preLoadDexFile("pluginwebdiff_djcommon");
        }

        if (!PluginManager.isLoaded("pluginwebdiff_dj_component_ui")) {
            PluginManager.loadDiffPlugin("pluginwebdiff_dj_component_ui");
            PluginManager.preLoadDexFile("pluginwebdiff_dj_component_ui");
        }
    }

    /**
     * 记录状态栏与底部导航栏高度
     */
    private void updateStatusBarHeights() {
        try {
            // Heights are measured only while MENU_HEAD_HEI is still 0, so only the first pause
            // measures; any exception is printed and ignored.
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否延迟初始化广告 SDK
     */
    public static boolean isDelayedInitAdSdk() {
        // The first call decides and caches the answer: a first launch gives true, a disabled AB
        // option gives true, and otherwise false. loadAd may call this several times, but each
        // later call returns the cached value.
        if (delayInitAdSdk != null) {
            return delayInitAdSdk;
        }
        if (isNewUser()) {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "新用户首次启动不请求开屏");
            delayInitAdSdk = true;
        } else if (ABTestUtil.isOptionNDisabled()) {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "AB实验配置不请求开屏");
            delayInitAdSdk = true;
        } else {
            LOG.APM_I(LOG.DJ_APM_INIT_SDK, "正常请求开屏初始化SDK");
            delayInitAdSdk = false;
        }
        return delayInitAdSdk;
    }


    /**
     * 是否所有需要的前置条件都完成了
     */
    private boolean hasAllPreTasksDone() {
        // True when every pending bit is also set in stateFlags. With pendingFlags 0 it is always
        // true.
        return (stateFlags & pendingFlags) == pendingFlags;
    }

    /**
     * 是否为推送 Intent
     */
    private boolean isPushIntent(Intent intent) {
        // A null action falls back to the fromPush extra. Any of the four push action strings
        // gives true; the numbers set in the switch only tell them apart. Any other action also
        // falls back to the extra.
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (action == null) {
            return intent.getBooleanExtra("fromPush", false);
        }
        int ret = -1;
        switch (action) {
            case "com.torbedor.iReader.dj.push.oppo":
                ret = 1;
                break;
            case "com.torbedor.iReader.dj.push.huawei":
                ret = 0;
                break;
            case "com.torbedor.iReader.dj.push.vivo":
                ret = 3;
                break;
            case "com.torbedor.iReader.dj.push.xiaomi":
                ret = 2;
                break;
        }
        if (ret == 0 || ret == 1 || ret == 2 || ret == 3) {
            return true;
        }
        return intent.getBooleanExtra("fromPush", false);
    }

    private void checkFromRta() {
        // Sets the static fromRta flag only for a link with path "/readbook" and query from=rta.
        // Nothing here resets it to false.
        if (launchIntent != null) {
            Uri uri = launchIntent.getData();
            if (uri != null && "/readbook".equals(uri.getPath())) {
                String from = uri.getQueryParameter("from");
                if (TextUtils.equals(from, "rta")) {
                    AppFlags.fromRta = true;
                    return;
                }
            }
        }
    }

    /**
     * 是否为 Scheme Intent
     */
    private boolean isSchemeIntent(Intent intent) {
        // True when the data URI has a non-empty scheme that DeepLinkParser supports; null intent
        // or null data gives false.
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && DeepLinkParser.isSchemeSupported(scheme)) {
                return true;
            }
        }
        return false;
    }

    //是否为新用户
    public static boolean isNewUser() {
        return isNewUserFirstLaunch;
    }

    /**
     * 是否为推送目标 Action
     */
    private boolean isPushTargetAction() {
        // True only for the current intent with fromPush set and an "action" extra equal to "3".
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        if (!intent.getBooleanExtra("fromPush", false)) {
            return false;
        }
        String pushAction = intent.getStringExtra("action");
        String targetAction = String.valueOf(3);
        return targetAction.equals(pushAction);
    }


    /**
     * 开屏广告入口：判断是否展示开屏并上报结果码
     */
    private void loadAd(String remark) {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " loadAd ");
        remark = remark + "1,";
        boolean shouldShowSplash = false;
        String errorCode = "";
        // Tells the ad view the start type before any splash decision is made.
        reportSplashStartType();
        boolean isLauncherIntent = isLauncherIntent(launchIntent);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN");
        bundle.putString("screen_type", "SCREEN_TYPE_COLD");
        // AdUtil decides whether a cold SCREEN ad may show; a launch from an "rta" link turns it
        // off.
        boolean isShowAd = AdUtil.isShowAd(adProxy, bundle);
        if (AppFlags.fromRta) {
            isShowAd = false;
        }
        remark = remark + "2,";
        boolean isLaunchFromWidget = WidgetUtil.isCanShowScreenAd(launchIntent);
        // && binds tighter than ||, so a splash needs ad permission, no delayed SDK init, and
        // either a launcher intent that is not a scheme link or a widget launch. Example: a widget
        // launch shows a splash even when its intent is not a launcher intent.
        boolean isLaunchFromSplash = isShowAd && (isLauncherIntent && !isSchemeIntent(launchIntent) || isLaunchFromWidget) && !isDelayedInitAdSdk();

        boolean isFromPush = false;

        // contains checks whether the channel id is a substring of "124008", not whether they are
        // equal.
        if (isPushIntent(launchIntent) && "124008".contains(PluginRely.getChannelId())) {
            isFromPush = true;
        }
        shouldShowSplash = isLaunchFromSplash;
        if (isFromPush) {
            shouldShowSplash = false;
            errorCode = "10100";
        }

        LOG.APM_I(LOG.APM_SCREEN_TAG, "enableSplash:" + shouldShowSplash + ",isLauncherFlag:" + isLauncherIntent + ",isShowAd:" + isShowAd + ",isFromScheme:" + isSchemeIntent(launchIntent) + ",!isDelayedInitAdSDK():" + !isDelayedInitAdSdk());
        if (shouldShowSplash) {
            // Adds the splash bit to pendingFlags so message 15 waits for the splash. loadSplashAd
            // sets the bit at once when the ad fails to load, and message 22 sets it later.
            pendingFlags |= FLAG_SPLASH;

            LOG.D("sdk_switch_hycoon", "======= 开屏请求广告 ==========");
            loadSplashAd();
            remark = remark + "3,";
            if (isLaunchFromWidget) {
                WidgetUtil.updateWidgetLoadTime();
            }
        } else if (adView != null) {
            if (isFromPush) {
            } else if (!isShowAd) {
                errorCode = "10102";
            } else if (!isLauncherIntent || isSchemeIntent(launchIntent) || isDelayedInitAdSdk()) {
                if (!isLauncherIntent) {
                    errorCode = "10103";
                } else if (isSchemeIntent(launchIntent)) {
                    errorCode = "10104";
                } else if (isDelayedInitAdSdk()) {
                    if (isNewUser()) {
                        errorCode = "10201";
                    } else {
                        errorCode = "10202";
                    }
                }
            }
            Bundle bundle1 = new Bundle();
            bundle1.putString("transact_command", "command_report_enable_splash");
            bundle1.putString("param_report_enable_splash_error_code", errorCode);
            bundle1.putString("params_splash_start_type", getStartType(launchIntent));
            adView.transact(bundle1, null);
            LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏异常码： " + errorCode);
            remark = remark + "4,";
        }
        // "10000" is reported for every returning, non-"rta" launch whose container is a real ad
        // view, whether or not a splash was chosen.
        if (!isNewUserFirstLaunch && !AppFlags.fromRta && !(adView instanceof WelcomeAdEmpty)) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("transact_command", "command_report_enable_splash");
            bundle1.putString("param_report_enable_splash_error_code", "10000");
            bundle1.putString("params_splash_start_type", getStartType(launchIntent));
            if (adView != null) {
                adView.transact(bundle1, null);
            }
            remark = remark + "5,";
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑入口码： " + "10000");
    }

    private void logDebug(String content) {
        LOG.I(TAG, content);
    }

    /**
     * 上报 app_start 事件
     */
    private void reportAppStart(Intent intent, String reportRemark) {
        try {
            JSONObject obj = new JSONObject();

            if (isPushIntent(intent)) {
                // A push marked only by its action may carry no extras. getExtras then returns
                // null and the outer catch ends the whole report, including app_screen.
                Bundle bundle = intent.getExtras();
                JSONObject pushObj;
                try {
                    // When the "data" extra is missing or is not JSON, an empty object is used, so
                    // the fallbacks below find nothing.
                    pushObj = new JSONObject(bundle.getString("data"));
                } catch (Exception e) {
                    pushObj = new JSONObject();
                }
                String channel = bundle.getString("pushChannel");
                String pushId = bundle.getString("pushId");
                String pushType = bundle.getString("pushType");

                if (TextUtils.isEmpty(channel)) {
                    channel = pushObj.optString("pushChannel");
                }
                if (TextUtils.isEmpty(channel)) {
                    pushType = pushObj.optString("pushType");
                }

                obj.put("start_source", "push进行启动");
                obj.put("push_channel", channel);
                obj.put("push_type", pushType);
                obj.put("push_id", pushId);
            } else if (isSchemeIntent(intent)) {
                DeepLinkParser.fillSensorsParams(obj, intent);
            } else {
                obj.put("start_source", "主动启动");
            }
            obj.put("is_notification_status", NotificationStatusUtil.isNotificationEnabled(IreaderApplication.getInstance().getHelperContext()));
            MineRely.sensorsTrack("app_start", obj);

            // user_type is "0" for a first launch and "1" otherwise; container_type is "0" when
            // the view is a WelcomeAdEmpty.
            boolean isNewUser = TextUtils.isEmpty(lastVersion);
            boolean hasAd = adView instanceof WelcomeAdEmpty;
            JSONObject screenProperties = new JSONObject();
            screenProperties.put("user_type", isNewUser ? "0" : "1");
            screenProperties.put("container_type", hasAd ? "0" : "1");
            screenProperties.put("start_type", "0");
            screenProperties.put("start_step_type", reportRemark);
            MineRely.sensorsTrack("app_screen", screenProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐私弹窗
     */
    private void showPrivacyDialog() {
        try {
            if (PluginRely.isDebuggable()) {
                logDebug("preConfirmAgreementAndPrivacy");
            }
            if (!isFinishing()) {
                // The dialog time is recorded before the dialog is built.
                APP.alertPrivacyDialogTime = System.currentTimeMillis();
                privacyDialog = ActivityUtil.createPrivacyDialog(this, ActivityUtil.privacyType, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, eventType);
                        // Event type 11 is the agree answer throughout: the first dialog goes to
                        // acceptPrivacy on it, and any other answer opens a second dialog.
                        if (eventType == 11) {
                            // 用户同意隐私
                            WelcomeActivity.this.acceptPrivacy("同意");
                        } else {
                            // 用户不同意隐私
                            privacyDialog = ActivityUtil.createPrivacyDialog(WelcomeActivity.this, true, new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int eventType, Object data) {
                                    if (eventType == 11) {
                                        recordPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "同意");
                                        ActivityUtil.agreePrivacy();
                                        PushManager.getInstance().init(APP.getAppContext());
                                        BehaviorReporter.startCollect(IreaderApplication.getInstance());
                                        HuaweiAdInitHelper.syncUserInfoConsent(APP.getAppContext());
                                    } else {
                                        recordPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "拒绝");
                                        ActivityUtil.declinePrivacy();
                                    }
                                    // The privacy bit is set whatever the second answer was, so
                                    // the launch goes on either way. collectUserInfoAfterPrivacy
                                    // is told whether the user agreed, and preInit then falls
                                    // through to initApp because the privacy step is done.
                                    stateFlags |= FLAG_PRIVACY_DONE;
                                    collectUserInfoAfterPrivacy(eventType == 11);
                                    preInit();
                                }
                            });
                            recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", "不同意");
                            recordPrivacyExpose("不同意隐私协议后弹框");
                        }
                    }
                });
                recordPrivacyExpose("新隐私协议弹窗");
            }
        } catch (Exception e) {
            // If the dialog cannot be shown, a custom crash is logged and the flow continues as an
            // agreement: event 11 is stored and acceptPrivacy runs.
            CrashHandler.throwCustomCrash("BADTOKENEXCEPTION_CRASH", e);
            e.printStackTrace();
            if (PluginRely.isDebuggable()) {
                logDebug("preConfirmAgreementAndPrivacy:catch");
            }
            SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, 11);
            acceptPrivacy("同意");
        }
    }

    /**
     * 预处理：弹隐私弹窗或直接初始化
     */
    private void preInit() {
        LOG.APM_I(LOG.APM_SCREEN_TAG, " preInit ");

        // When ActivityUtil says the privacy dialog is due, its pending flag there is cleared and
        // the privacy bit becomes pending here.
        if (ActivityUtil.shouldShowPrivacy()) {
            ActivityUtil.setPrivacyPending(false);
            pendingFlags |= FLAG_PRIVACY_DONE;
        }

        // The dialog is shown only while privacy is pending but not done. Returning here leaves
        // initApp to the dialog callbacks, which call preInit again after setting the done bit.
        if ((pendingFlags & FLAG_PRIVACY_DONE) == FLAG_PRIVACY_DONE && (stateFlags & FLAG_PRIVACY_DONE) != FLAG_PRIVACY_DONE) {
            if (privacyDialog != null && privacyDialog.isShowing()) {
                LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
                return;
            }
            // On devices whose Build.BRAND matches the string checked here, the keyboard is hidden
            // and the dialog is shown 300 ms later. The showing check is repeated inside because
            // preInit can run again in the meantime, from onAttachedToWindow or handleRestart.
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                hideKeyboard();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (privacyDialog != null && privacyDialog.isShowing()) {
                            LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because dialogCtr is showing ");
                            return;
                        }
                        showPrivacyDialog();
                        LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because show dialogCtr ");
                    }
                }, 300L);
            } else {
                if (privacyDialog != null && privacyDialog.isShowing()) {
                    LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
                    return;
                }
                showPrivacyDialog();
                LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because show dialogCtr ");
            }
            return;
        }
        initApp();
    }

    /**
     * 上报开屏曝光位置
     */
    private void reportExpose() {
        // Reports the splash exposure position together with the start type; does nothing when
        // there is no ad view.
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_report_expose_position");
            bundle.putString("params_splash_start_type", getStartType(launchIntent));
            adView.transact(bundle, null);
        }
    }

    private void recordPrivacyClick(String dialogType, String eventType, String eventResult) {
        // Stores 1 for agree and 2 for any other answer under a pair of keys for each dialog;
        // dialog types other than the two names checked here store nothing.
        if ("新隐私协议弹窗".equals(dialogType)) {
            SPHelper.getInstance().setInt("privacy_dialog_one_click", "同意".equals(eventResult) ? 1 : 2);
            SPHelper.getInstance().setInt("be_privacy_dialog_one_click", !"同意".equals(eventResult) ? 2 : 1);

        } else if ("不同意隐私协议后弹框".equals(dialogType)) {
            SPHelper.getInstance().setInt("privacy_dialog_two_click", "同意".equals(eventResult) ? 1 : 2);
            SPHelper.getInstance().setInt("be_privacy_dialog_two_click", !"同意".equals(eventResult) ? 2 : 1);

        }
    }

    private void recordPrivacyExpose(String dialogType) {
        if ("新隐私协议弹窗".equals(dialogType)) {
            SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", true);
            SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose", true);

        } else if ("不同意隐私协议后弹框".equals(dialogType)) {
            SPHelper.getInstance().setBoolean("privacy_dialog_two_expose", true);
            SPHelper.getInstance().setBoolean("be_privacy_dialog_two_expose", true);

        }
    }

    private void sendStepMessage(String tag) {
        // Any queued message 15 is removed first and a fresh one goes to the front of the queue,
        // so several steps finishing close together trigger one launch check that runs before
        // other queued messages.
        Message message = Message.obtain();
        message.what = 15;
        handler.removeMessages(15);
        handler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * 隐私处理后：需采集用户信息时，同意则等待采集超时，否则直接进入下一步
     */
    private void collectUserInfoAfterPrivacy(boolean isAgree) {
        // With info collection pending, an agreement starts a 1500 ms timeout (message 26) that
        // marks collection done if it never starts. checkCollectUserInfo cancels that timeout when
        // it starts collection. A decline marks collection done at once.
        if ((pendingFlags & FLAG_COLLECT_INFO) == FLAG_COLLECT_INFO) {
            TraceEvent trackEvent = new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "start overtime task after privacy", isAgree ? "agree" : "deny", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
            trackEvent.report(false);
            if (isAgree) {
                handler.sendEmptyMessageDelayed(26, 1500);
            } else {
                stateFlags |= FLAG_COLLECT_INFO;
                sendStepMessage(PRIVACY_STEP);
            }
        } else {
            sendStepMessage(PRIVACY_STEP);
        }
    }

    private void acceptPrivacy(String clickType) {
        recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", clickType);
        ActivityUtil.agreePrivacy();
        PushManager.getInstance().init(APP.getAppContext());
        BehaviorReporter.startCollect(IreaderApplication.getInstance());
        HuaweiAdInitHelper.syncUserInfoConsent(APP.getAppContext());
        stateFlags |= FLAG_PRIVACY_DONE;
        collectUserInfoAfterPrivacy(true);
        preInit();
    }

    private void checkCollectUserInfo() {
        // Does nothing unless onCreate made info collection pending for a first launch.
        if ((pendingFlags & FLAG_COLLECT_INFO) != FLAG_COLLECT_INFO) {
            logDebug("checkNeedCollectUserInfo 不支持新用户采集直接返回");
            return;
        }
        // All three prerequisite bits must be set (value 7). Example: preTaskState 5 (config and
        // init) fails the splash check because 5 & 2 is 0, so the check waits for message 22 or
        // 210005.
        boolean isNeedWait = (preTaskState & FLAG_PRE_CONFIG) != 1 || (preTaskState & FLAG_PRE_SPLASH) != 2 || (preTaskState & FLAG_PRE_INIT) != 4;
        boolean hasShow = SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false);
        boolean hasFinish = (stateFlags & FLAG_COLLECT_INFO) == FLAG_COLLECT_INFO;
        String filter = "waitForPreTask:" + preTaskState + ", hasShownCollect:" + hasShow + ", hasFinish:" + hasFinish;
        logDebug("checkNeedCollectUserInfo filter:" + filter);
        TraceEvent trackEvent = new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "start collect check", filter, String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
        trackEvent.report(false);
        // Waiting, already shown before, or already finished: only the trace above is sent.
        if (isNeedWait || hasShow || hasFinish) {
        } else {
            // The timeout is cancelled before collection starts, so message 26 cannot mark it done
            // while the collection screen is open.
            handler.removeMessages(26);
            trackEvent = new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "start collect", ABTestUtil.isCollectUserInfoOn() ? "start" : "ignore", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
            trackEvent.report(false);

            if (ABTestUtil.isCollectUserInfoOn()) {
                stateFlags |= FLAG_COLLECT_INFO;
                // The collection bit is set before CollectUserInfoActivity opens, but no message
                // 15 is posted here.
                CollectUserInfoActivity.start(this, launchIntent);
            } else {
                stateFlags |= FLAG_COLLECT_INFO;
                sendStepMessage(COLLECT_USER_INFO_STEP);
            }
        }
    }

    /**
     * 注册当前 Activity
     */
    private void registerCurrentActivity() {
        // Registers this activity both as the current activity and as APP.welcomeActivity, which
        // launchBookShelf finishes.
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    /**
     * 清除当前 Activity 注册
     */
    private void clearCurrentActivity() {
        // Clears only when this activity is still the current one, so a later activity's
        // registration is kept.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    /**
     * 停止后再次可见时重新检查，必要时继续启动流程
     */
    private void handleRestart() {
        // Runs from both onRestart and onStart; wasStopped is cleared first so only the first of
        // them acts. With no active paths, pendingFlags 0 only retries the launch; otherwise
        // preInit may show the privacy dialog again or run initApp, which returns early once the
        // init bit is set.
        if (wasStopped) {
            wasStopped = false;
            String[] activePaths = AppConfig.readPaths(AppConfig.ACTIVE_PATHS);
            if (activePaths == null || activePaths.length == 0) {
                if (pendingFlags == 0) {
                    sendStepMessage(RESTART_STEP);
                } else {
                    preInit();
                }
            }
        }
    }

    /**
     * 启动书架主页
     */
    protected static void launchBookShelf() {
        // Used by WelcomeHandler when the activity has been collected. It does nothing if
        // ActivityBookShelf reports itself running, and otherwise starts it from the application
        // context and finishes any registered welcome activity.
        if (ActivityBookShelf.isRunning)
            return;
        Intent intent = new Intent(APP.getAppContext(), ActivityBookShelf.class);
        APP.getAppContext().startActivity(intent);
        Activity activity = APP.welcomeActivity;
        if (null != activity) {
            activity.finish();
            APP.welcomeActivity = null;
        }
    }

    /**
     * 初始化线程管理
     */
    private void startInitThread(final String reportRemark) {
        try {
            // The thread is created and started only once; a call while it is alive does nothing.
            if (initThread == null) {
                initThread = new TaskThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds launchIntent for ActivityBookShelf from the original data,
                        // extras and action. A push action with no data gets the matching
                        // djthreepush URI, and a plain launch with neither data nor action runs
                        // the update check instead.
                        AdUtil.initAdRes(adProxy);
                        Bundle savedExtras = null;
                        Uri savedUri = null;
                        String savedAction = null;
                        if (launchIntent != null) {
                            savedExtras = launchIntent.getExtras();
                            savedUri = launchIntent.getData();
                            savedAction = launchIntent.getAction();
                        }
                        launchIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
                        if (savedUri != null) {
                            launchIntent.setData(savedUri);
                        } else if (!TextUtils.isEmpty(savedAction)) {
                            int pushType = -1;
                            switch (savedAction) {
                                case "com.torbedor.iReader.dj.push.oppo":
                                    pushType = 1;
                                    break;
                                case "com.torbedor.iReader.dj.push.huawei":
                                    pushType = 0;
                                    break;
                                case "com.torbedor.iReader.dj.push.vivo":
                                    pushType = 3;
                                    break;
                                case "com.torbedor.iReader.dj.push.xiaomi":
                                    pushType = 2;
                                    break;
                            }
                            switch (pushType) {
                                case 0:
                                    launchIntent.setData(Uri.parse("djthreepush://huawei"));
                                    break;
                                case 1:
                                    launchIntent.setData(Uri.parse("djthreepush://oppo"));
                                    break;
                                case 2:
                                    launchIntent.setData(Uri.parse("djthreepush://xiaomi"));
                                    break;
                                case 3:
                                    launchIntent.setData(Uri.parse("djthreepush://vivo"));
                                    break;
                            }
                        } else {
                            SoftUpdateHelper.checkUpdate();
                        }
                        if (savedExtras != null) {
                            launchIntent.putExtras(savedExtras);
                        }
                        if (savedAction != null)
                            launchIntent.setAction(savedAction);
                        // SINGLE_TOP with CLEAR_TOP reuses an existing shelf instance at the top
                        // and clears any activities above it in the task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Sets bit 4 in stateFlags, the init bit that initApp and message 15
                        // check. Message 188 then marks the init prerequisite for the collection
                        // check, and both messages reach the handler built on the main thread.
                        stateFlags |= FLAG_PRE_INIT;
                        sendStepMessage(FINISH_INIT_STEP);
                        handler.sendEmptyMessage(188);
                        // appCreated is cleared right after app_start is sent, so the report and
                        // the cold-launch command run once per process.
                        if (IreaderApplication.appCreated) {
                            reportAppStart(launchIntent, reportRemark);

                            IreaderApplication.appCreated = false;
                            PluginRely.setTimeSelectIndex(0);
                            if (!AppFlags.fromRta) {
                                CommonProxy commonProxy = (CommonProxy) ProxyFactory.createProxy(CommonProxy.class);
                                if (commonProxy != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("transact_command", "cmdOnAppColdLaunch");
                                    bundle.putBoolean("isAllowNetConnect", ActivityUtil.isAllowNetConnect());
                                    commonProxy.transact(bundle, null);
                                }
                            }
                        }
                        // The cleanup work below runs at the lowest thread priority.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                        try {
                            Thread.yield();
                        } catch (Throwable ex) {
                        }
                        if (savedExtras != null
                                && savedExtras.containsKey("pushId")) {
                            // The pushId extra is parsed as an int to cancel that notification. A
                            // non-numeric id throws here, and the calls after it do not run.
                            int id = Integer.parseInt(savedExtras.getString("pushId"));
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nm.cancel(id);
                        }
                        APP.initOnThread();
                        cleanDownloadRecords();
                        ApkDownloadHelper.cleanup();
                        ApkDownloadHelper.checkInstall();
                        CloudUiHelper.syncIfNeeded(!Account.getInstance().isLoginSuccess());
                        APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
                    }
                }, "com/vellelor/iReader/ui/activity/WelcomeActivity");
                initThread.start();
            } else if (initThread.getState() == Thread.State.TERMINATED) {
                initThread.start();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // With no ad view or a failed load, the splash bit is set and message 15 is posted at
        // once, so a pending splash does not block the launch.
        APP.loadADTime = System.currentTimeMillis();
        boolean result = adView != null ? adView.loadAd() : false;
        if (!result) {
            stateFlags |= FLAG_SPLASH;
            sendStepMessage(SPLASH_FAIL_STEP);
        }
        if (adView instanceof WelcomeAdEmpty) {

        } else {
            Bundle bundle1 = new Bundle();
            bundle1.putString("transact_command", "command_report_enable_splash");
            bundle1.putString("param_report_enable_splash_error_code", "10200");
            bundle1.putString("params_splash_start_type", getStartType(launchIntent));
            if (adView != null) {
                adView.transact(bundle1, null);
            }
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑加载码： " + "10000");
    }

    /**
     * RTA 来源时，把启动链接交给 RTA 任务处理
     */
    private void handleRtaData() {
        // Only for an "rta" launch: the task is created when missing and given the launch URI.
        if (AppFlags.fromRta) {
            if (AppFlags.getRtaTask() == null) {
                AppFlags.createRtaTask();
            }
            if (launchIntent != null) {
                AppFlags.getRtaTask().handleUri(launchIntent.getData());
            }
        }
    }

    /**
     * 上报开屏启动类型
     */
    private void reportSplashStartType() {
        if (adView == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("transact_command", "command_splash_start_type");
        params.putString("params_splash_start_type", getStartType(launchIntent));
        adView.transact(params, null);
    }

    /**
     * The old channel and version fields are added only when non-empty; any exception is ignored.
     */
    private void reportBetaUpgrade(String newChannelId, String newVersionName) {
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(newChannelId)) {
                obj.put("old_channel_id", newChannelId);
            }
            if (!TextUtils.isEmpty(newVersionName)) {
                obj.put("old_app_version", newVersionName);
            }
            obj.put("channel_id", Device.channelId);
            SensorsDataHelper.trackEvent2("task_betaupgrade", obj);
        } catch (Exception e) {
        }
    }

    private void hideKeyboard() {
        // Needs the ad view's window token, so nothing happens when there is no ad view (first
        // launches and "rta" launches).
        if (adView != null) {
            try {
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(((View) adView).getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取启动类型
     */
    private String getStartType(Intent intent) {
        // Example: a supported scheme link with path /readbook and launchType=qr gives "二维码启动";
        // launchType "tf_x" is returned as is; any other launchType gives "链接启动"; another path or
        // a non-link intent gives "主动启动".
        if (intent == null) {
            return "主动启动";
        }
        if (isPushIntent(intent)) {
            return "push进行启动";
        }
        if (isSchemeIntent(intent)) {
            Uri uri = intent.getData();
            if ("/readbook".equals(DeepLinkParser.getPathOf(uri))) {
                String fromParam = DeepLinkParser.getQueryParam(uri, "launchType");
                if ("qr".equals(fromParam)) {
                    return "二维码启动";
                } else if (fromParam != null && fromParam.startsWith("tf_")) {
                    return fromParam;
                } else {
                    return "链接启动";
                }
            } else {
                return "主动启动";
            }
        }
        return "主动启动";
    }

    // Public getter
    public boolean isStopped() {
        return wasStopped;
    }

    public void launchSearch(String keyword, int sourceType) {
        // Marks the splash step done so the search launch is not held by a pending splash. Without
        // launchIntent the search extras are lost and message 15 opens a plain shelf.
        stateFlags |= FLAG_SPLASH;
        if (launchIntent != null) {
            launchIntent.putExtra("launch_search", true);
            launchIntent.putExtra("jumpSource", sourceType);
            launchIntent.putExtra("search_key", keyword);
        }
        sendStepMessage(LAUNCH_SEARCH_STEP);
    }

    public boolean isLauncherLaunch() {
        // A launcher intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought
        // forward, and onCreate then finishes without starting up.
        return getIntent() != null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && isLauncherIntent(getIntent());
    }

    protected void dispatchMessage(Message message) {
        switch (message.what) {
            case 2:
                ToastWidget.show((String) message.obj);
                break;
            case 15:
                // 所有需要的步骤完成后跳转书架
                if (!hasAllPreTasksDone()) {
                    return;
                }
                // skipRedirect 标志 — 跳过重定向
                if (AppFlags.skipRedirect) {
                    return;
                }
                if (isInBackground) {
                    return;
                }
                // When this is not the task root and the launch has no data, the screen just
                // finishes without opening the shelf.
                if (!isTaskRoot()) {
                    Intent launchIntent = this.launchIntent;
                    if (launchIntent != null && launchIntent.getData() == null) {
                        finish();
                        return;
                    }
                }
                // The main screen started here is a cold start: it asks for the book that opens
                // by itself, and the shelf for its recommendations (ColdStartHelper).
                ColdStartHelper.markPending();
                ColdStartHelper.setColdOpenFlag(true);
                // With a launch intent the shelf opens through TabSourceHelper with no animation.
                // Without one, a plain shelf intent marked fromActivityWeb opens with the slide
                // animation. Either way bookShelfLaunched is set first and this screen finishes.
                if (launchIntent != null) {
                    if (bookShelfLaunched) {
                        JSONObject trackObj = new JSONObject();
                        try {
                            trackObj.put("event", "启动时重复打开ActivityBookShelf");
                            trackObj.put("intent", launchIntent.toURI());
                        } catch (Exception e) {
                        }
                        MineRely.sensorsTrack("android_event", trackObj);
                    }
                    bookShelfLaunched = true;
                    TabSourceHelper.openWithSource(this, launchIntent);
                    overridePendingTransition(0, 0);
                } else {
                    bookShelfLaunched = true;
                    Intent intent5 = new Intent(this, ActivityBookShelf.class);
                    intent5.putExtra("fromActivityWeb", true);
                    startActivity(intent5);
                    Util.overridePendingTransition(this, com.torbedor.app.net.R.anim.push_right_in, com.torbedor.app.net.R.anim.push_right_out);
                }
                finish();
                break;
            case 22:
                // Sets the splash bit that both the pending splash step and the collection
                // prerequisite check.
                stateFlags |= FLAG_PRE_SPLASH;
                sendStepMessage(SPLASH_START_STEP);
                break;
            case 26:
                logDebug("接收到用户采集超时，终止信息采集检测");
                // Collection timeout: marks collection done and retries the launch.
                stateFlags |= FLAG_COLLECT_INFO;
                sendStepMessage(COLLECT_INFO_OVERTIME_STEP);
                TraceEvent trackEvent = new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "stop collect by overtime", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
                trackEvent.report(false);
                break;
            case 188:
                // The init thread finished, so the init prerequisite is set and collection is
                // checked again.
                preTaskState |= FLAG_PRE_INIT;
                checkCollectUserInfo();
                break;
            case 187:
                logDebug("热云返回了投放");
                // A pending collection is marked done. Then, when the helper checked here is
                // enabled: if the shelf already opened, only a tracking event and a reset run;
                // otherwise the splash bit is set, "TOUFANG_WELCOME" is added to launchIntent and
                // the launch is retried.
                if ((pendingFlags & FLAG_COLLECT_INFO) == FLAG_COLLECT_INFO) {
                    stateFlags |= FLAG_COLLECT_INFO;
                    trackEvent = new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "stop collect by reyun toufang", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
                    trackEvent.report(false);
                }
                if (ReyunHelper.isEnabled()) {
                    if (bookShelfLaunched) {
                        SensorsDataHelper.trackNoop(1, 4, "sucess", "", "" + ReyunHelper.channelType, 1);
                        ReyunHelper.reset();
                    } else {
                        stateFlags |= FLAG_SPLASH;
                        if (launchIntent != null) {
                            launchIntent.putExtra("TOUFANG_WELCOME", true);
                        }
                        sendStepMessage(TOUFANG_BOOK_STEP);
                    }
                } else {
                    sendStepMessage(REYUN_BOOK_STEP);
                }
                break;
            case 210012:
                // abtest接口失败了
                logDebug("ab接口失败了");
                // A failed AB request ends collection and retries the launch.
                stateFlags |= FLAG_COLLECT_INFO;
                sendStepMessage(ABTEST_FAILED_STEP);
                new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "stop collect by ab failed", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0).report(false);
                break;
            case 210005:
                preTaskState |= FLAG_PRE_SPLASH;
                checkCollectUserInfo();
                break;
        }
    }

    protected void cleanDownloadRecords() {
        // Called from the init thread after APP.initOnThread.
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Before super.attachBaseContext, Util is given the base context and this activity with
        // the mOuterContext and mResources field names and the application's Resources, and those
        // Resources are cached for getTheme.
        Util.setField(context, "mOuterContext", this);
        Util.setFieldAllClass(context, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        cachedResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(context);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // bindService, startService and stopService all pass the intent through
        // PluginServiceProxy.wrap before the framework call.
        return super.bindService(PluginServiceProxy.wrap(this, service), conn, flags);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed, so back does not leave the start screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Context getApplicationContext() {
        // Returns the application instance itself instead of the base context's application
        // context.
        return IreaderApplication.getInstance();
    }

    @Override
    public ClassLoader getClassLoader() {
        // 让基础 Context 的 mClassLoader 始终指向应用的 ClassLoader
        if (!classLoaderFixed) {
            // Looked up once; if the base context class has no such field, null stays cached and
            // the rewrite below is skipped from then on.
            classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            classLoaderFixed = true;
        }
        if (classLoaderField != null) {
            try {
                Object baseClassLoader = classLoaderField.get(getBaseContext());
                // The base context's loader field is rewritten only when it holds a different
                // non-null loader; any failure is ignored, and the application's loader is
                // returned in every case.
                if (baseClassLoader != null && baseClassLoader != IreaderApplication.getInstance().getClassLoader()) {
                    classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
                }
            } catch (Throwable e) {
            }
        }
        ClassLoader applicationLoader = IreaderApplication.getInstance().getClassLoader();

        return applicationLoader;
    }

    @Override
    public Resources getResources() {
        // Always returns the application's Resources; when super reports different ones, the
        // mResources fields of the base context and this activity are rewritten first.
        Resources res = IreaderApplication.getInstance().getResources();
        if (super.getResources() != res) {
            Util.setFieldAllClass(getBaseContext(), "mResources", res);
            Util.setFieldAllClass(this, "mResources", res);
        }
        if (getClassLoader().getClass() == PluginClassLoader.class) {
            res.getClass();
        }
        return res;
    }

    @Override
    public Object getSystemService(String name) {
        // Layout inflater requests return the system inflater after Util is given it with the
        // mContext field name and this activity; all other services go to super.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            inflater.cloneInContext(this);
            Util.setField(inflater, "mContext", this);
            return inflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized so concurrent callers do not both swap resources. Clearing mTheme makes the
        // ContextThemeWrapper getTheme call build a new theme from the new Resources.
        synchronized (this) {
            // 应用资源变化时，替换资源并清空已有 theme 以便重新创建
            Resources res = IreaderApplication.getInstance().getResources();
            if (res != null && cachedResources != res) {
                cachedResources = res;
                Util.setFieldAllClass(getBaseContext(), "mResources", res);
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", res);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Screen name and title come from the same string resource; any failure returns null
        // instead of throwing.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$screen_name", getString(com.vellelor.iReaderFree.R.string.activity_launcher_page));
            jsonObject.put("$title", getString(com.vellelor.iReaderFree.R.string.activity_launcher_page));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    public void reportLaunchSource(final Intent intent) {

        // Posted to TaskDispatcher and classified in order: push, then scheme link, then other.
        TaskDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (isPushIntent(intent)) {
                    AdTrackHelper.trackAppInit("cold", "push");
                } else if (isSchemeIntent(intent)) {
                    AdTrackHelper.trackAppInit("cold", "link");
                } else {
                    AdTrackHelper.trackAppInit("cold", "other");
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        // Starts the flow once a window exists, so the privacy dialog has a window to attach to.
        super.onAttachedToWindow();
        preInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LOG.APM_I(LOG.APM_SCREEN_TAG, " onCreate ");

        // A push click with target action "3" in the speed process while the app is in the
        // foreground only records a click event and finishes, with no startup.
        if (APP.sIsFontground && IreaderApplication.isSpeedProcess && isPushTargetAction()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String pushId = extras.getString("pushId");
                String pushType = extras.getString("pushType");
                String pushTitle = extras.getString("pushTitle");
                String pushContent = extras.getString("pushContent");
                HashMap<String, String> subtypeProperty = new HashMap<String, String>();
                subtypeProperty.put("action", "click");
                subtypeProperty.put("push_type", pushType);
                subtypeProperty.put("push_id", pushId);
                subtypeProperty.put("title", pushTitle);
                subtypeProperty.put("subtitle", pushContent);
                BEvent.pushEvent(subtypeProperty);
            }
            LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because isAppOnForeground and isOpenAppPush");
            finish();
            return;
        }

        if (isLauncherLaunch()) {
            LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because needFinishOnCreate");
            finish();
            return;
        }

        selfActivity = this;
        StartupHelper.prepare();
        ShowAdActivity.welcomeStartTime = System.currentTimeMillis();
        registerCurrentActivity();
        launchIntent = getIntent();
        // One line reads the stored version into lastVersion and sets both the static field and
        // APP.isNewUserFirstLaunch to whether it is empty.
        isNewUserFirstLaunch = APP.isNewUserFirstLaunch = TextUtils.isEmpty(lastVersion = SPHelper.getInstance().getString("iReader_version", ""));
        checkFromRta();
        if (!isNewUserFirstLaunch && !AppFlags.fromRta) {
            APP.isInitADSDK = true;
            PluginManager.installAdPlugin("[冷]");
            adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            LOG.APM_I(LOG.APM_SCREEN_TAG, " mAdProxy " + (adProxy != null ? adProxy.getModuleId() : "NULL"));
            if (adProxy != null) {
                adView = adProxy.getAdView(this, handler, "SCREEN");
            }
            // instanceof is false for null, so a missing proxy or a non-View ad view falls back to
            // WelcomeAdEmpty, keeping the View cast in setContentView below valid.
            if (!(adView instanceof View)) {
                adView = new WelcomeAdEmpty(this, handler);
            }
        }
        logDebug("fromRTA:" + AppFlags.fromRta + ", isNewUserFirstLaunch:" + isNewUserFirstLaunch + ", 是否已经展示过：" + SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false));
        // Collection becomes pending only for first launches not from an "rta" link that have not
        // shown it yet; the config prerequisite is met at once.
        if (!AppFlags.fromRta && isNewUserFirstLaunch) {
            if (!SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false)) {
                pendingFlags |= FLAG_COLLECT_INFO;
                preTaskState |= FLAG_PRE_CONFIG;
                TraceEvent trackEvent = new CustomCommonTechTrace(DJ_INIT_COLLECT_EVENT, "ready to collect", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
                trackEvent.report(false);
            }
        }
        LOG.APM_I(LOG.APM_SCREEN_TAG, " 容器类型 " + (adView instanceof WelcomeAdEmpty ? " 普通容器 " : " 广告容器 "));

        hideKeyboard();
        // Only returning, non-"rta" users get a content view here; other launches leave the window
        // without one.
        if (!isNewUserFirstLaunch && !AppFlags.fromRta) {
            adView.startNightAnim();
            setContentView((View) adView);
        }
        wasStopped = false;

        // The install time is written once, on a background task, while it is still 0.
        if (isNewUserFirstLaunch && SPHelper.getInstance().getLong(ColdStartHelper.installTimeKey, 0) == 0) {
            TaskDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    SPHelper.getInstance().setLong(ColdStartHelper.installTimeKey, System.currentTimeMillis());
                }
            });
        }
        if (TextUtils.isEmpty(lastVersion)) {
            ThemeConfig.recordNewUserVersion();
            TaskDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    reportExpose();
                }
            });
        } else {
            ThemeConfig.markNewUserByThemeFile();
            reportExpose();
        }
        // The init bit is always pending, so no launch happens before the init thread sets it.
        pendingFlags |= FLAG_PRE_INIT;
        ActivityHelper.applyStyle(this, true);
        GlobalObserver.getInstance().registerNightChangeObserver(this);
        WidgetInitializer.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so a later instance starts without the duplicate-launch marker.
        bookShelfLaunched = false;
        if (adView != null) {
            adView.onDestroy();
        }
        clearCurrentActivity();
        // Cleared only if it still points at this instance, so a newer welcome activity's
        // registration is kept.
        if (APP.welcomeActivity == this) {
            APP.welcomeActivity = null;
        }

        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);

        Util.fix_mLastSrvView_leaked(this);
        try {
            Class clazz = Class.forName("android.widget.ToastPresenter");
            clazz.newInstance();

            if (clazz != null) {
                Field field = clazz.getClass().getDeclaredField("mActivity");
                field.setAccessible(true);
                field.set(clazz, null);
                field.get(clazz);
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
    }

    @Override
    public void onNightChanged() {
        if (adView != null) {
            adView.startNightAnim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Holds back the launch while paused; onResume clears the flag and posts message 15 again.
        isInBackground = true;
        updateStatusBarHeights();
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_pause");
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ReadUtilHelper.refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        registerCurrentActivity();
        hideKeyboard();
        handleRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCurrentActivity();
        isInBackground = false;
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_resume");
        }
        sendStepMessage(RESUME_STEP);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.APM_I(LOG.APM_SCREEN_TAG, " onStart ");
        registerCurrentActivity();
        handleRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by handleRestart. The first stop in the process also tracks the cold start event
        // once, guarded by APP.hasTFLaunch.
        wasStopped = true;
        if (!APP.hasTFLaunch) {
            APP.hasTFLaunch = true;
            SensorsDataHelper.trackLaunch("task_toufang_cold_start", -2, "", "", "", null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On gaining focus on Lollipop or later, the window's current navigation bar color is
        // stored as the default.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SystemBarUtil.setDefaultNavigationBarColor(getWindow()
                        .getNavigationBarColor());
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Before starting, a copy of the extras with hasComponent and the action "startActivity"
        // is broadcast through ActionManager.
        Intent intent1 = new Intent();
        intent1.putExtras(intent);
        intent1.putExtra("hasComponent", intent.getComponent() != null);
        intent1.setAction("startActivity");
        ActionManager.sendBroadcast(intent1);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(PluginServiceProxy.wrap(this, service));
    }

    @Override
    public boolean stopService(Intent service) {
        return super.stopService(PluginServiceProxy.wrap(this, service));
    }

    public static class WelcomeHandler extends Handler {
        /**
         * Weak reference to the activity; when it has been collected only message 15 still works,
         * by calling the static launchBookShelf, and every other code is dropped.
         */
        private final WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            super();
            activityRef = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "handleMessage:" + msg.what);
            }
            WelcomeActivity activity = activityRef.get();
            if (activity == null) {
                switch (msg.what) {
                    case 15:
                        launchBookShelf();
                        break;
                }
            } else {
                activity.dispatchMessage(msg);
            }
        }
    }

}
