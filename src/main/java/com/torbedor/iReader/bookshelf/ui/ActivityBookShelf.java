/*
 * Hosts the app's main tab screen and decides at launch what to show over it. onCreate mounts a
 * MainTabFragment into a frame root and, based on the stored app version and StateRecover's state,
 * shows a cold-start interstitial, reopens a recovered book or dialogue, or routes a deep link; it
 * also registers receivers that onDestroy unregisters. A static weak reference tracks the current
 * instance, and a newer instance finishes the older one. A message 186 posted 1.5 s after
 * creation, or message 185, makes handleMessage open the one-time select guide, whose result
 * returns with request code 16. Back presses go to the fragments first, then to an exit or install
 * dialog.
 */
package com.torbedor.iReader.bookshelf.ui;

import book.BookItem2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import callback.CallbackManager;

import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.BroadcastReceiver.HomeKeyEventReceiver;
import com.torbedor.iReader.BroadcastReceiver.NocketBroadcastReceiver;
import com.torbedor.iReader.BroadcastReceiver.PushBroadcastReceiver;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import task.BackgroundTaskManager;
import task.TaskPreference;

import app.push.MessageReadTimeManager;
import app.push.MultiPushAgent;
import com.torbedor.iReader.thirdplatform.push.OppoPushAgent;

import app.support.LaunchRouter;
import app.support.StateRecover;

import bookshelf.adapter.DeepLinkHandler;
import bookshelf.adapter.ShelfEditManager;

import startup.ShelfStartCallback;
import startup.SysInitRequester;

import opener.BookOpenHelper;

import handler.HandlerReceiver;

import reading.ReaderStateHelper;

import services.ServiceInitializer;

import abtest.AbTestHelper;

import notch.NotchScreenHelper;

import validation.BookValidator;

import night.NightModeHelper;

import cloud.CloudResourceUtil;

import audio.AudioPlayHelper;

import permission.PermissionHelper;

import launch.FirstLaunchManager;

import video.reward.FeatureSwitch;

import cleanup.ResourceCleaner;

import record.ReadRecordLogger;

import guide.GuideState;

import router.ActivityRouter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityBookShelf extends ActivityBase implements HandlerReceiver {
    /**
     * Set in onCreate and never cleared in this class, so once any shelf has been created it stays
     * true for the rest of the process.
     */
    public static boolean created = false;
    /**
     * Weak, so the static field does not keep a destroyed activity alive; onCreate finishes any
     * other live instance before storing itself here, and onDestroy clears the field only while it
     * still points to that same instance.
     */
    public static WeakReference<ActivityBase> currentShelf = null;
    /**
     * Delay in milliseconds for message 186, which onCreate sends so the normal select guide can
     * open once startup has settled.
     */
    public static final int PAUSE_DELAY = 1500;
    public NightAnimateMainTabFrameLayout rootLayout;
    public MainTabFragment mainTabFragment;
    /**
     * Only the push-agent setup in onPostResume depends on this; it is done once per instance,
     * while the service init and sys-init request run on every resume.
     */
    public boolean postResumeDone = false;// 延迟加载任务是否完成
    /**
     * The book openPendingBook acts on; state recovery in onCreate or setPendingBook fills it, and
     * a null value makes openPendingBook do nothing.
     */
    public BookItem2 pendingBook = null;
    /**
     * The three receivers are created with the instance; nocket and push are registered in
     * initView and home-key in onCreate, and onDestroy unregisters all three inside try blocks.
     */
    public BroadcastReceiver nocketReceiver = new NocketBroadcastReceiver();
    public BroadcastReceiver pushReceiver = new PushBroadcastReceiver();
    public BroadcastReceiver homeKeyReceiver = new HomeKeyEventReceiver();
    /**
     * Set at the end of a normal onCreate; the early isExit return leaves it unchanged.
     */
    public static boolean shelfShown = false;
    /** True from onCreate until onDestroy of the main screen. */
    public static boolean isRunning = false;
    /**
     * Read from GuideState in onCreate, forced true when the select guide returns; onPostCreate
     * routes the launch deep link only when it is set, and handleVersionUpdate treats the launch
     * as a new version while it is set.
     */
    public boolean versionChanged;
    /**
     * Stays null when the window cannot use a transparent status bar, which turns updateStatusBar
     * into a no-op.
     */
    public View statusBarView;
    /**
     * selectGuideShown records that the guide was launched; broadcastIntercepted is set by the
     * "notoufangbuthasjump" broadcast and makes handleMessage skip the next message 186 once, then
     * resets.
     */
    public boolean selectGuideShown, broadcastIntercepted;

    public static boolean isShelfShown() {
        return shelfShown;
    }

    public static WeakReference<ActivityBase> getCurrentShelf() {
        return currentShelf;
    }

    /**
     * These static helpers let the anonymous Runnables and callbacks below reach the activity's
     * members through an explicit activity argument.
     */
    private static void dismissWelcome(ActivityBookShelf activity) {
        activity.closeWelcomeActivity();
    }

    private static NightAnimateMainTabFrameLayout getRootLayout(ActivityBookShelf activity) {
        return activity.rootLayout;
    }

    private static void requestPermissions(ActivityBookShelf activity) {
        activity.checkNessaryPermisson();
    }

    private static void exitAfterDialog(ActivityBookShelf activity) {
        activity.exitApp();
    }

    private static boolean isPostResumeDone(ActivityBookShelf activity) {
        return activity.postResumeDone;
    }

    /**
     * Returns the value it stored, so a caller can set the flag and test it in one expression.
     */
    private static boolean setPostResumeDone(ActivityBookShelf activity, boolean value) {
        activity.postResumeDone = value;
        return value;
    }

    /**
     * Blocks a second launch within this instance even if the persisted preference has not been
     * read back yet.
     */
    public boolean selectGuideLaunched;

    /**
     * Returns true when the guide is treated as handled: shown in an earlier run, launched earlier
     * by this instance, or launched now. Returns false when the current screen should not be
     * covered. Both callers in handleMessage ignore the result.
     */
    private boolean showSelectGuide(boolean autoSex, int selectFlag) {
        if (SPHelper.getInstance().getBoolean("has_show_select_guide", false)) {
            return true;
        }
        if (selectGuideLaunched) {
            return true;
        }
        // False here leaves the flags untouched, so a later message can try again.
        if (PluginRely.isReadingPage()) { // 阅读页不弹
            return false;
        }
        // 说明已经在阅读页，或者更高级页面
        if (APP.getCurrActivity() != this) {
            return false;
        }
        // The guide only appears when the main tab fragment is on top and its current tab is the
        // shelf or the library; any fragment covering it blocks the guide.
        BaseFragment frag = getCoverFragmentManager().getTopFragment();
        if (frag == null || !(frag instanceof MainTabFragment)) {
            return false;
        }
        BaseFragment current = ((MainTabFragment) frag).getCurrentFragment();
        if (current instanceof BookShelfFragment || current instanceof BookLibraryFragment) {
            selectGuideShown = true;
            selectGuideLaunched = true;
            Intent selectIntent = new Intent(ActivityBookShelf.this,
                    SelectBookActivity.class);
            // Only the automatic path, message 185, adds these extras; selectFlag comes from that
            // message's arg1.
            if (autoSex) {
                selectIntent.putExtra("select_sex_from", "auto_select_sex");
                selectIntent.putExtra("selectFlag", selectFlag);
            }
            LOG.I("common_reyun", "弹窗选男女界面,是否是自动:" + autoSex);
            // Passes the launch intent's data URI on to the guide.
            selectIntent.setData(getIntent().getData());
            // Request code 16 is the value onActivityResult checks to handle the guide's result;
            // the zero transition makes the guide appear without animation.
            startActivityForResult(selectIntent, 16);
            Util.overridePendingTransition(this, 0, 0);
            // Persisted after the launch, so every later call, even after a restart, returns true
            // at the first check.
            SPHelper.getInstance().setBoolean("has_show_select_guide", true);
            GuideState.onSelectGuideShown();
            return true;
        }
        return false;
    }

    /**
     * Builds the cold-screen position bundle and shows the interstitial only when AdUtil reports
     * that it may be shown for that bundle.
     */
    private void showColdStartAd() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "INTERSTITIAL_SCREEN");
        bundle.putString("screen_type", "SCREEN_TYPE_COLD");
        if (AdUtil.isShowInterstitialAd(adProxy, bundle)) {
            AdUtil.showInterstitialAd(adProxy, "INTERSTITIAL_SCREEN");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.E("LOG", "onActivityCreate " + this);
        LOG.time("ActivityBookshelf onCreate");
        super.onCreate(savedInstanceState);

        // An intent coming from ActivityWeb makes the window opaque again through
        // Util.convertActivityFromTranslucent before anything else is set up.
        if (getIntent().getBooleanExtra("fromActivityWeb", false)) {
            restoreOpaqueActivity();
        }

        // Set before the isExit check, so even a launch that only exits marks both flags.
        created = true;
        isRunning = true;
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout1");
        rootLayout = new NightAnimateMainTabFrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout2");

        setContentView(rootLayout);
        LOG.time("ActivityBookshelf setContentView");

        // The welcome screen is closed 20 ms after the root finishes its first complete draw, so
        // it stays on top until the shelf has content to show.
        rootLayout.setOnCompleteDrawListener(new NightAnimateMainTabFrameLayout.OnCompleteDrawListener() {
            @Override
            public void onCompleteDraw() {
                getRootLayout(ActivityBookShelf.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWelcome(ActivityBookShelf.this);
                    }
                }, 20);
            }
        });
        APP.isStartBookShelf = true;
        Intent intent = getIntent();
        BEvent.event("open", Account.getInstance().getUserName() + "&" + Device.getDeviceInfo());
        // An isExit launch finishes at once and kills the process in a posted Runnable, so finish
        // is handled first. It returns before initView, so the nocket, push and home-key receivers
        // are never registered, and the unregister calls in onDestroy rely on their try blocks.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getBoolean("isExit")) {
            finish();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    APP.killProcessWhenExit();
                }
            });
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LOG.time("ActivityBookshelf sp_version");

        // Only a new version takes the branching path below; the new version is written first, so
        // later reads of "iReader_version" in handleVersionUpdate already see it.
        versionChanged = GuideState.isVersionChanged();
        if (versionChanged) {
            SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
            FirstLaunchManager.getInstance().start(null);
            // When the select step was already done, the ad is shown. Otherwise the recovery state
            // picks the path: state 2 reopens the recovered book, state 7 reopens a dialogue, and
            // any other state shows the ad.
            if (PluginRely.hasShowedSelect()) {
                showColdStartAd();
            } else if (StateRecover.getCurrentState() == 2) {
                long lastTime = SPHelperTemp.getInstance().
                        getLong("state_recover_time", 0);
                LOG.E("ZYStateRecover", "之前记录的时间点：" + lastTime + " 现在的时间点："
                        + System.currentTimeMillis());
                // Math.abs counts a clock set backwards as elapsed time too. For example, if the
                // stored time is 10 s old and the timeout is longer, the state becomes 1 and the
                // ad is shown; if the stored time is older than the timeout, the recovered book
                // opens directly.
                if (Math.abs(System.currentTimeMillis() - lastTime) < StateRecover.getRecoverTimeout()) {
                    StateRecover.setCurrentState(1);
                    showColdStartAd();
                } else {
                    BookItem2 book = StateRecover.getRecoverBook(this);
                    // Assigned even when null; openPendingBook then returns without doing
                    // anything.
                    this.pendingBook = book;
                    if (book != null) {
                        ReadRecordLogger.log(String.valueOf(book.id), pendingBook.name);
                        // false means not from launch, so openPendingBook uses request code 6.
                        openPendingBook(false);
                    }
                }
            } else if (StateRecover.getCurrentState() == 7) {
                long lastTime = SPHelperTemp.getInstance().
                        getLong("state_recover_time", 0);
                if (Math.abs(System.currentTimeMillis() - lastTime)
                        < StateRecover.getRecoverTimeout()) {
                    StateRecover.setCurrentState(1);
                    showColdStartAd();
                } else {
                    long opId = StateRecover.getRecoverKeyId();
                    // -1 means no dialogue id was recovered; otherwise the dialogue opens with 200
                    // as the third argument.
                    if (-1 != opId) {
                        Util.openDialogue(this, opId, 200);
                    }
                }
            } else {
                showColdStartAd();
            }
        } else {
            // Without a version change, a deep-link intent is routed by LaunchRouter; any other
            // launch resets the recovery state to 1.
            if (DeepLinkHandler.isDeepLink(intent)) {
                LaunchRouter.route();
            } else {
                // 不是新版本，也不是deepLink
                StateRecover.setCurrentState(1);
            }
        }

        // initView runs first so the status bar view is added after the main tab fragment's
        // content and becomes the root's last child.
        initView();
        initStatusBar();
        if (currentShelf != null && currentShelf.get() != null && currentShelf.get() != this) {
            currentShelf.get().finish();
        }
        currentShelf = new WeakReference<>(this);

        NocketBroadcastReceiver.initialize();
        registerHomeKeyReceiver();
        LOG.time("ActivityBookshelf onCreate end");
        ActivityWeb.prepare();

        // 检测是否需要左偏移
        LOG.D("notch", "ActivityBookShelf-->checkIfLeftNotchScreen");
        NotchScreenHelper.checkIfLeftNotchScreen(getWindow(), rootLayout);
        // The custom-permission prompt appears at most once per calendar day. The first run only
        // records today's day of year. For example, if the stored day is 40 and today is 41 and
        // the permissions are not granted, 41 is stored and the request follows 1000 ms later; a
        // second launch on day 41 does nothing.
        String[] permissions = PermissionHelper.getPermissions(PermissionHelper.CUSTOM_PERMISSIONS);
        if (permissions != null && permissions.length > 0) {
            int timeDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int recordDay = SPHelper.getInstance().getInt("custom_permission_day_time", -1);
            if (recordDay == -1) {
                SPHelper.getInstance().setInt("custom_permission_day_time", timeDay);
            } else if (recordDay != timeDay) {
                // 自定义弹窗不是每天提示
                if (!PermissionHelper.isGranted(this, PermissionHelper.CUSTOM_PERMISSIONS)) {
                    SPHelper.getInstance().setInt("custom_permission_day_time", timeDay);
                    // getHandler returns the top fragment's handler once initView has mounted the
                    // main tab fragment, so this Runnable is posted there.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPermissions(ActivityBookShelf.this);
                        }
                    }, 1000);
                }
            }
        }
        shelfShown = true;

        if (!selectGuideShown) { // 没提示过男女引导，才请求通知权限
            OppoPushAgent.requestPermissionIfNeeded();
        }
        AbTestHelper.fetch("VIDEOFREE");
        AbTestHelper.fetch("VIDEOGOLDTASK");
        LOG.E("common_reyun", "1.5秒延时的" + APP.getCurrHandler());
        // Message 186 opens the normal guide after PAUSE_DELAY unless message 185 arrives first
        // and removes it, or the intercept broadcast makes handleMessage skip it.
        APP.sendMessage(186, "1.5秒延时的", PAUSE_DELAY);
        FeatureSwitch.setEnabled(true);
    }

    /**
     * Adds a view exactly as tall as the status bar so the tab-dependent background can be drawn
     * behind the system icons.
     */
    private void initStatusBar() {
        if (!isTransparentStatusBarAble()) {
            return;
        }
        this.statusBarView = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        updateStatusBar(MainTabConfig.currentIndex);
        rootLayout.addView(statusBarView);
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    /**
     * Only tab index 2 gets the themed drawable; any other index clears the background so the root
     * shows through.
     */
    public void updateStatusBar(int tabIndex) {
        if (statusBarView == null) {
            return;
        }
        if (tabIndex == 2) {
            statusBarView.setBackgroundDrawable(ThemeManager.getInstance()
                    .getDrawable(R.drawable.theme_statusbar_background_welfare));
        } else {
            statusBarView.setBackgroundDrawable(null);
        }
    }

    /**
     * Switches to index 1 with the caller's bundle, but only when at least two tabs exist and the
     * main tab fragment is built.
     */
    public void openShelfTab(Bundle bd) {
        if (MainTabConfig.getTabs().size() > 1 && mainTabFragment != null) {
            mainTabFragment.switchTabWithArgs(1, null, bd);
        }
    }

    /**
     * Returns early when there is no book, BookValidator rejects its id, or BookOpenHelper.tryOpen
     * reports that it handled the open. Otherwise it picks a request code and a target based on
     * resource and type, logs an open event for some types, and starts the target.
     */
    public void openPendingBook(boolean isFromLaunch) {
        BookItem2 book = pendingBook;
        if (book == null) {
            return;
        }

        if (BookValidator.isInvalid(book.id)) {
            return;
        }

        if (BookOpenHelper.tryOpen(this, pendingBook.id, pendingBook.filePath,
                pendingBook.type, CloudResourceUtil.isCloudResource(pendingBook.resourceType))) {
            return;
        }
        APP.mCurOpenReadFrom = "打开app直接进入";
        APP.mCurOpenReadBillboard = null;
        // In multi-window mode the code is always 6; otherwise a launch open uses 4 and any other
        // caller 6. For example, isFromLaunch true outside multi-window gives 4.
        int requestCode = APP.isInMultiWindowMode ? 6 : isFromLaunch ? 4 : 6;
        if (CloudResourceUtil.isCloudResource(pendingBook.resourceType)) {
            // The first two entries of the parsed position are passed to CloudResourceUtil.open,
            // and the book-type switch below is skipped.
            int[] rightEntry = CloudResourceUtil.parsePosition(pendingBook.position);
            CloudResourceUtil.open(pendingBook.id, rightEntry[0], rightEntry[1], requestCode);
            Util.overridePendingTransition(this, 0, 0);
            return;
        }
        Intent it;
        boolean isOnlineVoice = false;
        ArrayMap<String, String> extraData = new ArrayMap<String, String>();
        // Types 4 and 3 open the HTML browser tagged "htm" and "chm"; type 12 loads the PDF plugin
        // class by name; types 26 and 27 build a player intent; types 14 to 22 hand the file to
        // AudioPlayHelper and return; any other type opens the text browser.
        switch (pendingBook.type) {
            case 4:
                it = new Intent(this, Activity_BookBrowser_HTML.class);
                extraData.put("tg", "htm");
                break;
            case 3:
                it = new Intent(this, Activity_BookBrowser_HTML.class);
                extraData.put("tg", "chm");
                break;
            case 12:
                extraData.put("tg", "pdf");
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    // The PDF activity class is loaded through the application class loader once
                    // the plugin is loaded; any failure is reported to CrashHandler and the method
                    // returns without opening anything.
                    Class c = IreaderApplication.getInstance().getClassLoader().
                            loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    it = new Intent(this, c);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    return;
                }
                break;
            case 26:
            case 27:
                // 只有类型 26 记为听书事件
                isOnlineVoice = pendingBook.type == 26;
                it = new Intent(this, ClubPlayerActivity.class);
                it.putExtra("reqType", pendingBook.type);
                it.putExtra("albumId", pendingBook.id);
                it.putExtra("isPlay", true);
                it.putExtra("plugin_version", 0);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                AudioPlayHelper.play(pendingBook.filePath, pendingBook.source);
                return;
            default:
                if (pendingBook != null) {
                    AdHelper.setShowPageOpenAd(false);
                }
                it = new Intent(this, Activity_BookBrowser_TXT.class);
                break;
        }
        // Only types with a "tg" tag (3, 4, 12) and type 26 are logged, so type 27 and the text
        // browser send no event. For sourceType 1 the event records originalId instead of id.
        if (extraData.size() > 0 || isOnlineVoice) {
            if (pendingBook.sourceType == 1) {
                extraData.put("bid", String.valueOf(pendingBook.originalId));
            } else {
                extraData.put("bid", String.valueOf(pendingBook.id));
            }
            extraData.put("src", String.valueOf(pendingBook.source));
            extraData.put("bookname", pendingBook.name);
            BEvent.event((isOnlineVoice ? "openTing" : "bk"), extraData);
        }

        // Added to every intent built above, including the player intent whose extras
        // ActivityRouter receives below.
        it.putExtra("FilePath", pendingBook.filePath);

        try {
            // Player types are not started as an intent; their extras go to a plugin fragment path
            // through ActivityRouter. Any Throwable in either path is logged and swallowed, so a
            // failed open leaves the shelf in place.
            if ((pendingBook.type == 26)
                    || (pendingBook.type == 27)) {
                String mftStr = ActivityRouter.getPluginPath("pluginwebdiff_djbookstore")
                        + "/ClubPlayerFragment";
                ActivityRouter.open(this, mftStr, it.getExtras());
            } else {
                if (pendingBook.sourceType == 0) {
                    // Only books with sourceType 0 trigger this lookup before the reader starts.
                    PluginRely.fetchSameAudioInfo(String.valueOf(pendingBook.id));
                }
                startActivityForResult(it, requestCode);
                Util.overridePendingTransition(this, 0, 0);
            }
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    public void selectTab(int position) {
        // Out-of-range positions such as -1 or the tab count itself are ignored rather than passed
        // to the fragment.
        if (position < 0 || position >= MainTabConfig.getTabs().size()) {
            return;
        }

        if (mainTabFragment != null) {
            mainTabFragment.switchTab(position);
        }
    }

    public void setPendingBook(BookItem2 book) {
        pendingBook = book;
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return rootLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the guide, the default deep link is handled and versionChanged is forced true. The
        // guide's "data" extra is parsed as JSON, and its "categories" string is broadcast
        // locally; malformed JSON is ignored, and a missing key yields the empty string from
        // optString. super runs for every request code.
        if (requestCode == 16) { // 男女引导返回
            DeepLinkHandler.handleDefault(this);
            versionChanged = true;
            OppoPushAgent.requestPermissionIfNeeded();
            // the reading preference picked (CollectUserInfoActivity's "data"): the library orders its channels by it
            String choice = data != null ? data.getStringExtra("data") : null;
            if (choice != null) {
                try {
                    Intent prefer = new Intent("com.torbedor.iReader.dj.guidePreference");
                    prefer.putExtra("user_ori_prefer", new JSONObject(choice).optString("categories"));
                    PluginRely.sendLocalBroadcast(prefer);
                } catch (JSONException ignored) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a fresh start, not one restored from saved state, routes the launch URI, or the
        // default target when there is none, and marks the app as started.
        if (savedInstanceState == null) {
            if (versionChanged) {
                if (getIntent().getData() != null) { // 首次打开跳转
                    DeepLinkHandler.handle(this, getIntent());
                } else {
                    DeepLinkHandler.handleDefault(this);
                }
            }
            SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs 800 ms after each resume so it does not compete with the first frames.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPostResumeDone(ActivityBookShelf.this)) {
                    MultiPushAgent.getInstance().onInit(ActivityBookShelf.this);
                    MultiPushAgent.getInstance().onAccountChanged(ActivityBookShelf.this,
                            Device.pushId);
                    setPostResumeDone(ActivityBookShelf.this, true);
                }
                ServiceInitializer.getInstance().init(APP.getAppContext());
                SysInitRequester.request(URL.URL_SYS_INIT);
            }
        }, 800);
    }

    @Override
    public void onThemeChanged(boolean isNewSkinRes) {
        super.onThemeChanged(isNewSkinRes);
        updateStatusBar(MainTabConfig.currentIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so later getIntent calls, such as the guide forwarding its data
        // URI, see the new intent.
        setIntent(intent);
        mHasNewIntent = true;
        if (intent != null && intent.getExtras() != null) {
            Bundle bd = intent.getExtras();
            if (bd.getBoolean("isOnline", false)) {
                WebFragment frag = WebFragment.newInstance(bd);
                getCoverFragmentManager().startFragment(frag);
            }
            // Unlike onCreate, this path does not return, so the steps below still run while the
            // process kill is pending.
            if (bd.getBoolean("isExit")) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit();
                    }
                });
            }
        }
        NightModeHelper.apply(this, true);
        closeWelcomeActivity();
        APP.setCurrActivity(this);
        DeepLinkHandler.handle(this, intent);
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // A navPosition of 0 or more clears every covering fragment and then switches tabs. If the
        // target is not 0 while the shelf fragment is current, onBookDrag(null, null) is called
        // first. For example, navPosition 1 goes through openShelfTab with the bundle, and
        // navPosition 3 goes to selectTab(3).
        Bundle bd = intent.getExtras();
        int position = bd.getInt("navPosition", -1);
        if (position > -1) {
            // 更新子Fragment
            BaseFragment fragment = getCoverFragmentManager().getTopFragment();
            if (fragment != null) {
                if (fragment instanceof MainTabFragment) {
                    MainTabFragment tab = (MainTabFragment) fragment;
                    BaseFragment curFrag = tab.getCurrentFragment();
                    if (position != 0 && curFrag instanceof BookShelfFragment) {
                        ((BookShelfFragment) curFrag).onBookDrag(null, null);
                    }
                }
            }
            getCoverFragmentManager().clearTop();
            if (position == 1) {
                openShelfTab(bd);
            } else {
                selectTab(position);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen filter service is started only when the read config's eye-protection flag is
        // on; nothing here stops it when the flag is off.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            ScreenFilterService.startService(this);
        }
        alertSdcard();
    }

    @Override
    public boolean showUpdateOnlyForce() {
        // Defers to the top fragment and answers false while no fragment is mounted.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null)
            return getCoverFragmentManager().getTopFragment().showUpdateOnlyForce();
        else
            return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the window opaque again whenever the shelf leaves the foreground.
        restoreOpaqueActivity();
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered before super.onDestroy. The static fields are cleared
        // only when this is still the current shelf, so an older instance that a newer one
        // finished cannot clear the newer one's reference or isRunning.
        unregisterNocketReceivers();
        unregisterHomeKeyReceiver();
        ResourceCleaner.getInstance().release();
        super.onDestroy();
        if (currentShelf != null && currentShelf.get() == this) {
            currentShelf = null;
            isRunning = false;
        }
    }

    /** MainTabFragment reports each tab switch: the status bar follows the tab. */
    public void onTabChanged(int position) {
        updateStatusBar(position);
    }

    /** Asks for the custom permissions that are not granted yet. */
    public void checkNessaryPermisson() {
        String[] permissions = PermissionHelper.getPermissions(PermissionHelper.CUSTOM_PERMISSIONS);
        if (permissions != null && permissions.length > 0 && !PermissionHelper.isGranted(this, PermissionHelper.CUSTOM_PERMISSIONS)) {
            // Request code 17 identifies this permission request.
            androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 17);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Both start overrides make the window opaque before any activity launches over the shelf.
        restoreOpaqueActivity();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        restoreOpaqueActivity();
        super.startActivityForResult(intent, requestCode);
    }

    private void restoreOpaqueActivity() {
        Util.convertActivityFromTranslucent(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl gets the first chance at every key event; only keys it does not consume reach
        // the normal dispatch.
        if (mControl != null && mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        LOG.time("ActivityBookshelf initView");
        mainTabFragment = new MainTabFragment();
        // The main tab fragment becomes the root of the cover fragment stack, mounted into
        // rootLayout, and shelf editing is reset to Normal mode.
        getCoverFragmentManager().startFragment(mainTabFragment, rootLayout);
        ShelfEditManager.getInstance().reset();
        ShelfEditManager.getInstance().setShelfMode(ShelfMode.Normal);

        // The run counter saturates at 2: a stored 0 becomes 1, 1 becomes 2, and 2 or more stays
        // unchanged.
        int runTimes = SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0);
        if (runTimes == 1) {
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 2);
        } else if (runTimes == 0) {
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 1);
        }

        handleVersionUpdate();
        registerNocketReceivers();

        MessageReadTimeManager.getInstance().start();
    }

    private void handleVersionUpdate() {
        // Task 9 is added once per app version, tracked by its own key so it repeats after every
        // upgrade.
        if (SPHelper.getInstance().getString("iReader_version_task_use", "")
                .equals(Device.APP_UPDATE_VERSION)) {
            //do nothing
        } else {
            TaskPreference.getInstance().addTask(String.valueOf(9));
            SPHelper.getInstance().setString("iReader_version_task_use", Device.APP_UPDATE_VERSION);
        }

        String appVerion = SPHelper.getInstance().getString("iReader_version", "");
        // versionChanged gates this because onCreate has already written the new version, so the
        // stored string alone would match after an upgrade.
        boolean isSameAppVersion = !versionChanged && appVerion.equals(Device.APP_UPDATE_VERSION);
        int oldUserAndFirstShow = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        // The low two bits of the flag decide the mode. If both are set (3 or 7, for example), "N"
        // is started and committed at once. With the same version, a flag of 0 gives "N", and bit
        // 0 set gives "N" if task "10oduf" exists and "Y" otherwise. A flag of 2 starts nothing,
        // but commit still runs.
        int spValue = oldUserAndFirstShow & 0x03;
        if (spValue == 0x03) {
            BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "N");
            BackgroundTaskManager.getInstance().commit();
            return;
        }

        if (isSameAppVersion) {
            if (oldUserAndFirstShow == 0) {
                BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "N");
            } else {
                // 最低位表示已标记过老用户
                int firstBit = oldUserAndFirstShow & 0x01;
                if (spValue == 0x03) {
                    BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "N");
                } else if (firstBit == 0x01) {
                    final String taskIdUpdatePkgEnd = TaskPreference.getInstance().getTask("10oduf");
                    if (!TextUtils.isEmpty(taskIdUpdatePkgEnd)) {
                        BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "N");
                    } else {
                        BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "Y");
                    }
                }
            }
        } else {
            // On a new version, logged-in users are stored as flag 1 and started in "Y" mode;
            // logged-out users get "N".
            if (Account.getInstance().isLoggedIn()) {
                // 已登录则记下标记
                SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", 0x01);
                BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "Y");
            } else {
                BackgroundTaskManager.getInstance().start(getApplicationContext(), new ShelfStartCallback(), "N");
            }
        }
        BackgroundTaskManager.getInstance().commit();
    }

    private void registerNocketReceivers() {
        try {
            IntentFilter itFilter = new IntentFilter();
            // Both actions are prefixed with the package name. If the first registration throws,
            // the second is skipped and the error is only printed.
            itFilter.addAction(APP.getPackageName() + "nocket_notify");
            registerReceiver(nocketReceiver, itFilter);
            IntentFilter pushFilter = new IntentFilter();
            pushFilter.addAction(APP.getPackageName() + "pull_msgcenter_num");
            registerReceiver(pushReceiver, pushFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNocketReceivers() {
        try {
            unregisterReceiver(nocketReceiver);
            unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerHomeKeyReceiver() {
        try {
            // Listens for the close-system-dialogs broadcast, which the platform sends when the
            // home key is pressed.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterHomeKeyReceiver() {
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public Handler getHandler() {
        // Prefers the top fragment's handler and falls back to the base activity's handler when no
        // fragment is mounted, as on the isExit path in onCreate.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().getHandler();
        }
        return super.getHandler();
    }

    @Override
    public IntentFilter getIntentFilter() {
        // These are the two actions that handlerReceive handles.
        return ACTION.getIntentFilter("action_select_switch_tab", "notoufangbuthasjump");
    }

    @Override
    public void onBackPressed() {
        // Reader state is reset on every back press, even one that a fragment consumes.
        ReaderStateHelper.getInstance().reset();
        if (getCoverFragmentManager() != null) {
            if (getCoverFragmentManager().onBackPress()) {
                return;
            }
        }
        showInstallDialogOrExit();
    }

    private void showInstallDialogOrExit() {
        // When the tab config disallows exit, back switches to tab 0 instead of leaving.
        if (mainTabFragment != null && (!MainTabConfig.isExitAllowed())) {
            mainTabFragment.switchTab(0);
        } else {
            // If the returned bundle says the install dialog is shown, exit waits for the
            // callback, which exits for both "ok" and "cancle" and ignores any other result.
            // Otherwise the app exits immediately.
            Bundle bundle = AdUtil.showOpenOrInstallDialog(new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null) {
                        String result = bundle.getString("install_dialog_button_result");
                        LOG.I("InstallDialog", "clickResult=" + result);
                        if ("ok".equals(result)) {
                            exitAfterDialog(ActivityBookShelf.this);
                        } else if ("cancle"
                                .equals(result)) {
                            exitAfterDialog(ActivityBookShelf.this);
                        }
                    }
                }
            });

            boolean showInstallDialog = false;
            if (bundle != null) {
                showInstallDialog = bundle
                        .getBoolean("is_show_install_dialog");
            }
            if (!showInstallDialog) {
                exitApp();
            }
        }
    }

    private void exitApp() {
        // After the app-level exit, the callback and listener are cleared from CallbackManager.
        APP.onAppExit();
        CallbackManager.getInstance().setCallback(null);
        CallbackManager.getInstance().setListener(null);
    }

    @Override
    public void handlerReceive(Context context, Intent intent) {
        // A null intent or an empty action is ignored; a missing tabPosition extra switches to tab
        // 0.
        if (intent == null || TextUtils.isEmpty(intent.getAction()))
            return;

        if ("action_select_switch_tab".equals(intent.getAction())) {
            selectTab(intent.getIntExtra("tabPosition", 0));
        }

        if ("notoufangbuthasjump".equals(intent.getAction())) {
            LOG.I("common_reyun", "收到广播");
            broadcastIntercepted = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The main tab fragment hears about focus changes before the base class does.
        if (mainTabFragment != null) {
            mainTabFragment.onFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        NightModeHelper.apply(this, true);
        // Errors from the cast or the redraw of the night shadow view are ignored, so a theme
        // switch cannot crash the shelf.
        try {
            View shadowView = (View) getNightShadowView();
            if (shadowView != null) {
                shadowView.invalidate();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 910029 sets the night shadow's visibility from a Boolean in obj. 185 and 186 each remove
        // both pending guide messages before showing the guide, so only one of them takes effect.
        // Unhandled codes go to super.
        boolean handled = false;
        switch (msg.what) {
            case 910029:
                handled = true;
                boolean ret = (Boolean) msg.obj;
                getNightShadowView().setShadowVisible(ret);
                break;
            case 185:
                APP.removeMessage(185);
                APP.removeMessage(186);
                int selectFlag = msg.arg1;
                LOG.I("common_reyun", "actBookshelf收到自动选男女" + selectFlag);
                showSelectGuide(true, selectFlag);
                handled = true;
                break;
            case 186:
                // If the intercept broadcast arrived within the 1.5 s delay, this 186 is dropped
                // and false is returned without reaching super, and the flag resets so a later 186
                // is handled normally.
                if (broadcastIntercepted) {
                    LOG.I("common_reyun", "拦截");
                    broadcastIntercepted = false;
                    return false;
                }
                LOG.I("common_reyun", "actBookshelf收到正常选男女，来自" + msg.obj);
                APP.removeMessage(185);
                APP.removeMessage(186);
                showSelectGuide(false, 0);
                handled = true;
                break;
            default:
                break;
        }
        if (handled) {
            return handled;
        }
        return super.handleMessage(msg);
    }
}
