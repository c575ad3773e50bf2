/*
 * Gives plugin code static access to host services: account and avatar data, request signing, ads,
 * gold timing tasks, messages, update checks, reading-page settings, analytics and A/B tests, read
 * history, note restore and a guide overlay. Most methods hand the call straight to a host
 * singleton or helper. A few keep state in this class: guideView, which setGuideView builds and
 * showGuideView displays; themeBundle, which onReadPageThemeChange rewrites in place and which is
 * handed out as one shared instance; and sPausedForVideo, which ties resumeTTSOrAudio to an
 * earlier pauseTTSOrAudio. showEvaluationDialog keeps its asked-once flag in SPHelper instead.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import note.BookIdUtil;
import note.NoteRestoreTask;

import com.bytedance.hume.readapk.HumeSDK;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.ISensorsABResult;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.tools.Util;

import notification.NotificationUtil;

import sync.RestoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import message.MessageManager;

import compress.GzipUtil;

import org.json.JSONObject;

import analytics.AppicAdHelper;
import com.torbedor.iReader.adThird.IpAddressProvider;
import analytics.SensorsTracker;

import avatar.AvatarFrame;
import avatar.AvatarManager;

import config.InviteRuleConfig;
import config.UserInfoUrlHelper;

import app.gold.timing.TimingProgressNotifier;

import channel.ChannelColorManager;

import guide.ConsentChecker;

import nickname.NickNameHelper;
import update.UpdateManager;
import app.mine.MineActivityHelper;
import history.ReadHistory;
import historydb.ReadHistoryDao;
import login.LoginHelper;
import setting.ReaderSettingHelper;
import bookdetail.BookDetailHelper;

public class MineRely
{
    /**
     * One shared guide overlay. setGuideView replaces it unless the current one is showing, and
     * its click callback reads the field back through getGuideView at click time.
     */
    public static GuideView guideView;

    public static GuideView getGuideView()
    {
        return guideView;
    }

    /**
     * Parameter keys that buildSignMap writes into a request map. They are compile-time constants,
     * so they are used without an instance even though the class is an inner one.
     */
    @VersionCode(730)
    public class RequestJson
    {
        public static final String SIGN = "sign";
        public static final String USER_SSID = "session_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String USER_NAME = "user_name";
    }

    @VersionCode(730)
    public class ResponseJson
    {
        public static final String CODE = "code";
        public static final String BODY = "body";
        public static final String PHONE = "phone";
        public static final String MSG = "msg";
        public static final String NICK = "nick";
        public static final String SEX = "SEX";
        public static final String AVATAR = "avatar";
    }

    // ====================== 以下是宿主与插件通讯服务 ======================

    @VersionCode(730)
    public interface IRequestListener
    {
        /**
         * 请求完成回调
         */
        void onLoadComplete();
    }

    /**
     * 登出
     */
    @VersionCode(730)
    public static void logout()
    {
        Account.getInstance().logout();
    }

    /**
     * 获取用户头像
     */
    @VersionCode(730)
    public static String getUserAvatar()
    {
        String url = Account.getInstance().getUserAvatar();
        return url;
    }

    /**
     * 获取用户名
     */
    @VersionCode(7100000)
    public static String getFName()
    {
        return Account.getInstance().getFName();
    }

    /**
     * 设置头像请求监听
     */
    @VersionCode(730)
    public static void setAvatarRequestListener(IRequestListener l)
    {
        AvatarManager.getInstance().setRequestListener(l);
    }

    /**
     * 获取用户昵称
     */
    @VersionCode(7100000)
    public static String getFNick()
    {
        return Account.getInstance().getFNick();
    }

    /**
     * 获取头像框URL
     */
    @VersionCode(730)
    public static String getAvatarFrameUrl()
    {
        AvatarFrame result = AvatarManager.getInstance().getAvatarFrame();
        // Null is returned both when no frame is set and when the frame fails isValid, so callers
        // cannot tell these two cases apart.
        if (result != null && result.isValid())
        {
            return result.url;
        }
        return null;
    }

    /**
     * 更新头像
     */
    @VersionCode(17120056)
    public static void updateUserAvatar(String avatarUrl, String fileUrl)
    {
        Account.getInstance().updateUserAvatar(avatarUrl, fileUrl);
    }

    @VersionCode(730)
    public static void updateAccountExtInfo(String nickName)
    {
        Account.getInstance().updateExtInfo(nickName);
    }

    @VersionCode(17140056)
    public static boolean isTourist()
    {
        return Account.getInstance().isTourist();
    }

    @VersionCode(7100100)
    public static boolean appHasStarted()
    {
        // Reads the persisted HAS_STARTED_APP flag; the result is false when it has never been
        // written.
        return SPHelper.getInstance().getBoolean("HAS_STARTED_APP", false);
    }

    /**
     * 给请求参数添加用于验证的签名参数
     */
    @VersionCode(730)
    public static void buildSignMap(Map params)
    {
        // The user name, session id and millisecond timestamp are put in before the sorted string
        // is built, so the signature covers them. Existing entries under these keys are
        // overwritten. Example: {book=1} becomes {book=1, user_name, session_id, timestamp}, and
        // that sorted string is what getSign receives.
        params.put(RequestJson.USER_NAME, Account.getInstance().getUserName());
        params.put(RequestJson.USER_SSID, Account.getInstance().getSessionId());
        String nowTime = String.valueOf(System.currentTimeMillis());
        params.put(RequestJson.TIMESTAMP, nowTime);
        String sign = Util.getSortedParamStr(params);
        // The sign is added last so it is not part of its own input. Calling this twice on one map
        // would fold the old sign into the new string, so call it once per map.
        params.put(RequestJson.SIGN, Account.getInstance().getSign(sign));
    }

    @VersionCode(17101856)
    public static void appLogout()
    {
        // Unlike logout, which goes to the Account singleton, this goes through APP.logout.
        APP.logout();
    }

    @VersionCode(17101356)
    public static Drawable getSlogenDrawable()
    {
        return APP.getResources().getDrawable(R.drawable.splash_bottom_logo);
    }

    @VersionCode(17101356)
    public static void shareAPK()
    {
        Share.getInstance().shareAPk();
    }

    @VersionCode(17101456)
    public static String getSplashName()
    {
        return APP.getString(com.qq.e.R.string.app_name);
    }

    @VersionCode(17113056)
    public static String getAppSimpleName()
    {
        return APP.getString(R.string.simple_app_name);
    }

    @VersionCode(17101456)
    public static int getMultiPackageVersion()
    {
        return 0;
    }

    @VersionCode(17120056)
    public static int getChannelColor(String channelId)
    {
        return ChannelColorManager.getInstance().getChannelColor(channelId);
    }

    @VersionCode(17116056)
    public static void jumpGoldH5(Activity activity)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        PluginRely.startActivityOrFragment(activity, URL.URL_WELFARE_DEFAULT, bundle);
    }

    @VersionCode(17116056)
    public static void addITimingProgressListener(ITimingProgress listener)
    {
        TimingProgressNotifier.getInstance().addListener(listener);
    }

    @VersionCode(17116056)
    public static void pullTimingTaskConfig()
    {
        GoldHelper.getInstance().pullCfgAndSave();
    }

    @VersionCode(17116056)
    public static void pushTimingTask()
    {
        GoldHelper.getInstance().pushTask(null);
    }

    @VersionCode(17116056)
    public static boolean hasValidGoldTask(String taskId)
    {
        // A task counts as valid exactly when GoldHelper has a current task for this id.
        return GoldHelper.getInstance().getCurTask(taskId) != null;
    }

    @VersionCode(17139756)
    public static String getCYADAppId()
    {
        return "YOUR_CY_AD_APP_ID";
    }

    @VersionCode(17116056)
    public static void removeITimingProgressListener(ITimingProgress listener)
    {
        TimingProgressNotifier.getInstance().removeListener(listener);
    }

    @VersionCode(7100000)
    public static void sendEmptyMessage(int what)
    {
        APP.sendEmptyMessage(what);
    }

    @VersionCode(7100000)
    public static void sendEmptyMessage(int what, long delayMillis)
    {
        // Sends the same message as the one-argument form, delivered after delayMillis.
        APP.sendEmptyMessage(what, delayMillis);
    }

    @VersionCode(730)
    public static void startMyBookList(Activity activity)
    {
        Intent intent = new Intent(activity, ActivityMyBookList.class);
        activity.startActivity(intent);
        // The slide transition is applied through APP.getCurrActivity(), not through the activity
        // argument.
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 尝试展示插屏广告
     *
     * @param pid
     * @param type
     * @param duration
     */
    @VersionCode(17200556)
    public static void tryShowInterstitialAd(String pid, String type, long duration)
    {
        // Nothing happens when no AdProxy can be created or when AdUtil decides not to show. The
        // keys written here match the ones the Bundle overload expects, and position_id is the id
        // used to show the ad.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("position_id", pid);
            bundle.putString("screen_type", type);
            bundle.putLong("interval_time", duration);
            if (AdUtil.isShowInterstitialAd(adProxy, bundle))
            {
                AdUtil.showInterstitialAd(adProxy, pid);
            }
        }
    }

    @VersionCode(17200556)
    public static void tryShowInterstitialAd(Bundle bundle)
    {
        // A null bundle is ignored. The bundle must hold position_id, because that is the id
        // passed to showInterstitialAd once the check passes.
        if (bundle != null)
        {
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null)
            {
                if (AdUtil.isShowInterstitialAd(adProxy, bundle))
                {
                    AdUtil.showInterstitialAd(adProxy, bundle.getString("position_id"));
                }
            }
        }
    }

    @VersionCode(730)
    public static void fetchMineActivity(PluginRely.IPluginHttpListener l, Object... args)
    {
        MineActivityHelper.requestActivityData(l, args);
    }

    @VersionCode(730)
    public static void clearMineActNew()
    {
        MineActivityHelper.resetActivity();
    }

    @VersionCode(730)
    public static Bundle getMineActivityData()
    {
        return MineActivityHelper.getActBundle();
    }

    @VersionCode(17310056)
    public static String forceUpdateURLUserInfo(String url)
    {
        // The returned URL is already computed when refreshUserInfo runs, so the refresh cannot
        // change this result.
        String result = UserInfoUrlHelper.appendUserInfo(url);

        UserInfoUrlHelper.refreshUserInfo(url);
        return result;
    }

    @VersionCode(17136056)
    public static byte[] gZip(byte[] data)
    {
        return GzipUtil.gzip(data);
    }

    @VersionCode(17124056)
    public static List<String[]> getInviteRuleCfg()
    {
        return InviteRuleConfig.getRuleCfg();
    }

    @VersionCode(730)
    public static String getConversionUrl(String url)
    {
        // Order matters here: parameters are appended first, without a sign, and the resulting URL
        // is what toConversion rewrites.
        url = URL.appendURLParamNoSign(url);
        url = URL.toConversion(url);
        return url;
    }

    @VersionCode(17110056)
    public static void jumpReaderSetting(Activity activity)
    {
        ReaderSettingHelper.startSetting(activity, "default");
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    @VersionCode(730)
    public static boolean isShowMsgRedPoint()
    {
        return MessageManager.getInstance().isShowRedPoint();
    }

    @VersionCode(730)
    public static void saveMsgNum(int num)
    {
        MessageManager.getInstance().saveMsgNum(num);
    }

    @VersionCode(730)
    public static void requestNewMsgNum()
    {
        MessageManager.getInstance().requestNewMsgNum();
    }

    @VersionCode(7100000)
    public static int getCommunityNewMsgCount()
    {
        // Counts only messages under the community category.
        return MessageManager.getInstance().getNewMsgCount("community");
    }

    @VersionCode(730)
    public static void setRedPointLastUpdateTime(String lastUpdateTime)
    {
        // Stored as a plain string under me_red_point, with no parsing or checking here.
        SPHelper.getInstance().setString("me_red_point", lastUpdateTime);
    }

    @VersionCode(730)
    public static void uploadTasks()
    {
        TaskMgr.getInstance().uploadTasks();
    }

    @VersionCode(730)
    public static boolean needShowGuideForOldUser(String guideType)
    {
        // Same check as needShowGuideForNewUser, but with a different fixed code passed to
        // ConsentChecker; that code alone separates the old-user case from the new-user case.
        return ConsentChecker.needShowGuide(guideType, 1002);
    }

    @VersionCode(730)
    public static boolean needShowGuideForNewUser(String guideType)
    {
        return ConsentChecker.needShowGuide(guideType, 1001);
    }

    @VersionCode(17200556)
    public static boolean isUpdateShowing()
    {
        return UpdateManager.isUpdateShowing();
    }

    @VersionCode(7100000)
    public static void checkUpdate()
    {
        UpdateManager.checkUpdate();
    }

    @VersionCode(7100000)
    public static void showUpdate(Activity activity)
    {
        UpdateManager.showUpdate(activity);
    }

    @VersionCode(17101456)
    public static String[] getSloganArray()
    {
        return APP.getResources().getStringArray(R.array.reading_slogan);
    }

    @VersionCode(17120056)
    public static String[] getReadSloganArray()
    {
        return APP.getResources().getStringArray(R.array.reading_page_slogan);
    }

    /**
     * 是否展示系统栏
     */
    @VersionCode(17139556)
    public static boolean enableShowSysBar()
    {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
    }

    /**
     * 是否沉浸式阅读页
     */
    @VersionCode(17122056)
    public static boolean enableFullScreenNextPage()
    {
        return ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
    }

    /**
     * 页面关闭导航栏
     */
    @VersionCode(17112056)
    public static void closeNavigationBar(Activity activity)
    {
        SystemBarUtil.closeNavigationBar(activity);
    }

    /**
     * One shared Bundle. onReadPageThemeChange rewrites its entries in place, and
     * getReadPageThemeBundle returns this same instance, so a caller holding it sees later theme
     * changes.
     */
    @VersionCode(17130056)
    public static final Bundle themeBundle = new Bundle();

    @VersionCode(17130056)
    public static Bundle getReadPageThemeBundle()
    {
        return themeBundle;
    }

    @VersionCode(17130056)
    public static void onReadPageThemeChange(String skinName, RenderConfig config, boolean isBookSkin)
    {
        // A null config leaves the previous theme values in place rather than clearing them.
        if (config != null)
        {
            themeBundle.putString("theme_name", skinName);
            themeBundle.putInt("back_color", config.getBgColor());
            themeBundle.putInt("fontColor", config.getFontColor());
            themeBundle.putString("bg_img", config.getBgImgPath());
            // True only for a skin that is not a book skin and whose config uses the second
            // background path. With isBookSkin=true, false is always stored.
            themeBundle.putBoolean("user_bg_img", (!isBookSkin) && config.isUseBgImgPath2());
            // Night mode is read from the general config at the time of the theme change, so
            // toggling night mode alone does not update this bundle.
            themeBundle.putBoolean("enableNight", ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        }
    }

    // 通知是否已开启
    @VersionCode(17160056)
    public static boolean isNotificationEnabled(Context context)
    {
        return NotificationUtil.isEnabled(context);
    }

    // 打开通知 设置界面
    @VersionCode(17160056)
    public static void gotoNotificationSet(Context context)
    {
        NotificationUtil.gotoSetting(context);
    }

    @VersionCode(17134056)
    public static int getRawJumpResources()
    {
        return R.raw.jump_loading;
    }

    @VersionCode(17101356)
    public static boolean isMultiPackage()
    {
        return true;
    }

    @VersionCode(17139756)
    public static String getGdtADAppId()
    {
        return "YOUR_GDT_AD_APP_ID";
    }

    @VersionCode(17139756)
    public static String getCsjADAppId()
    {
        return "YOUR_CSJ_AD_APP_ID";
    }

    @VersionCode(17139756)
    public static String getBaiDuADAppId()
    {
        return "YOUR_BAIDU_AD_APP_ID";
    }

    @VersionCode(17139756)
    public static String getKSADAppId()
    {
        return "YOUR_KS_AD_APP_ID";
    }

    @VersionCode(17139756)
    public static String getHWADAppId()
    {
        return "YOUR_HW_AD_APP_ID";
    }

    @VersionCode(17139756)
    public static String getSGADAppId()
    {
        return "\u672a\u77e5";
    }

    @VersionCode(17139756)
    public static String getAppIcADAppId()
    {
        return "\u672a\u77e5";
    }

    @VersionCode(17139756)
    public static String getHumeChannel()
    {
        return HumeSDK.getChannel(APP.getAppContext());
    }

    @VersionCode(17101456)
    public static String getIP()
    {
        return IpAddressProvider.getIp();
    }

    /**
     * Asks the user once to rate the app in the store. Returns the dialog shown, or null when
     * nothing was shown (no activity, or already asked and force not set).
     */
    public static android.app.Dialog showEvaluationDialog(boolean force, String from)
    {
        // No dialog is shown when there is no current activity or when it is finishing, because
        // the builder needs a live activity.
        final Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Without force, the dialog appears only while the sp_evaluation_dialog_shown preference
        // is false. Force skips this check but still sets the flag.
        if (!force && SPHelper.getInstance().getBoolean("sp_evaluation_dialog_shown", false)) {
            return null;
        }
        // The flag is written before the dialog is shown, so dismissing or cancelling the dialog
        // still counts as asked.
        SPHelper.getInstance().setBoolean("sp_evaluation_dialog_shown", true);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setTitle("喜欢这个应用吗？")
                .setMessage("去应用商店给我们评个分吧")
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    try {
                        // Opens the store listing for this package with FLAG_ACTIVITY_NEW_TASK
                        // added. A failure to start, such as no app handling market: links, is
                        // caught and only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                android.net.Uri.parse("market://details?id=" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    @VersionCode(17136056)
    public static void sensorsTrack(String eventName, JSONObject properties)
    {
        SensorsTracker.trackEvent(eventName, properties);
    }

    @VersionCode(17136056)
    public static void sensorsProfileSet(String propertyKey, Object propertyValue)
    {
        SensorsTracker.setProfile(propertyKey, propertyValue);
    }

    @VersionCode(17136056)
    public static String sensorsTimerStart(String eventName)
    {
        return SensorsTracker.trackTimerStart(eventName);
    }

    @VersionCode(17136056)
    public static void sensorsTimerEnd(String timerId, JSONObject properties)
    {
        SensorsTracker.trackTimerEnd(timerId, properties);
    }


    @VersionCode(17136056)
    public static void sensorsTimerOnPause(String timerId)
    {
        SensorsTracker.trackTimerPause(timerId);
    }

    @VersionCode(17136056)
    public static void sensorsTimerResume(String timerId)
    {
        SensorsTracker.trackTimerResume(timerId);
    }

    @VersionCode(17140056)
    public static <T> void asyncFetchABTest(String abKey, T defaultValue, int exposeStrategy, final ISensorsABResult<T> listener)
    {
        SensorsTracker.fetchAbTestResult(abKey, defaultValue, exposeStrategy, listener);
    }

    @VersionCode(17140056)
    public static <T> void fastFetchABTest(String abKey, T defaultValue, int exposeStrategy, final ISensorsABResult<T> listener)
    {
        SensorsTracker.requestAbTestResult(abKey, defaultValue, exposeStrategy, listener);
    }

    @VersionCode(17140056)
    public static <T> T fetchCacheABTest(String abKey, T defaultValue)
    {
        return SensorsTracker.getAbTestValue(abKey, defaultValue);
    }

    @VersionCode(17160156)
    public static <T> T fetchFixCacheABTest(String abKey, T defaultValue)
    {
        return SensorsTracker.getAbTestValueNonNull(abKey, defaultValue);
    }

    @Deprecated
    @VersionCode(17130056)
    public static int getGifCoinTaskSuccess(boolean isGuide)
    {
        return 0;
    }

    @VersionCode(17130056)
    public static int getGifCoinTaskFail(boolean isGuide)
    {
        return 0;
    }

    @VersionCode(17122056)
    public static boolean appicIsInitSuccess()
    {
        return AppicAdHelper.isReady();
    }

    @VersionCode(17136056)
    public static void changeNickName(Activity activity, Runnable successRunnable, Runnable failRunnable)
    {
        NickNameHelper.changeNickName(activity, successRunnable, failRunnable);
    }

    @VersionCode(17136056)
    public static void login(Activity activity, Bundle extras, Runnable successRunnable, Runnable failRunnable)
    {
        LoginHelper.login(activity, extras, successRunnable, failRunnable);
    }

    @VersionCode(17136056)
    public static void login(Activity activity, Bundle extras, Runnable successRunnable)
    {
        // Overload without a failure callback, so only success is reported back.
        LoginHelper.login(activity, extras, successRunnable);
    }

    /**
     * 添加全局用户登入登出状态改变事件
     */
    @VersionCode(730)
    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback)
    {
        // The callback is kept by the Account singleton. Remove it with the same instance through
        // removeGlobalAccountChangeCallback.
        Account.getInstance().addAccountChangeCallback(callback);
    }

    @VersionCode(730)
    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback)
    {
        Account.getInstance().removeAccountChangeCallback(callback);
    }

    @VersionCode(17136056)
    public static String getHighLight_Uni(String path, String age, String testPath)
    {
        return BookIdUtil.getHighLightUni(path, age, testPath);
    }

    @Deprecated
    @VersionCode(17101356)
    public static String getGDTAppId()
    {
        return "YOUR_GDT_APP_ID";
    }

    @VersionCode(17136056)
    public static int getHighLightColor()
    {
        // Falls back to a fixed default colour when no HighlightColor preference has been saved.
        return SPHelper.getInstance().getInt("HighlightColor", -36352);
    }

    @VersionCode(17110056)
    public static void insertReadHistory(Map<String, String> map)
    {
        // Every field except the user name and read time comes from the map. A missing key leaves
        // that field null, and a missing or non-numeric type makes Integer.parseInt throw before
        // anything is inserted.
        ReadHistory record = new ReadHistory();
        record.userName = PluginRely.getUserName();
        record.bookId = map.get("bookId");
        record.bookName = map.get("bookName");
        record.bookPath = map.get("bookPath");
        record.bookAuthor = map.get("bookAuthor");
        record.type = Integer.parseInt(map.get("type"));
        // The read time is the moment of insertion, in milliseconds since the epoch.
        record.readTime = System.currentTimeMillis();
        // prepare runs after all fields are set and before the insert, so it sees the complete
        // record.
        record.prepare();
        ReadHistoryDao.getInstance().insert(record);
    }

    @VersionCode(17122056)
    public static void sendLocalBroadcast(Intent intent)
    {
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    @VersionCode(17136056)
    public static void loadBookNote(String bookId, final PluginRely.IPluginHttpListener listener)
    {
        // The restore request is built from the restore URL with common parameters appended, plus
        // the account's user name and session token as they are at call time.
        NoteRestoreTask syncClient = new NoteRestoreTask(bookId,
                URL.appendURLParam(URL.URL_RESTORE),
                Account.getInstance().getUserName(),
                Account.getInstance().getSessionToken());
        syncClient.setListener(new RestoreListener()
        {

            @Override
            public void onError(int errorCode)
            {
                // Errors forward the task's own code with no data. A null listener is tolerated in
                // each branch.
                if (listener != null)
                {
                    listener.onHttpEvent(errorCode, null);
                }
            }

            @Override
            public void onFinish(ArrayList result)
            {
                // A non-empty result reports event 5 with only the first element, and later
                // elements are dropped. An empty result reports 0 with null.
                if (result.size() > 0)
                {
                    if (listener != null)
                    {
                        listener.onHttpEvent(5, result.get(0));
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onHttpEvent(0, null);
                    }
                }
            }
        });
        // The task starts only after the listener is attached, so its results go through the
        // callbacks above.
        syncClient.start();
    }

    @VersionCode(17136056)
    public static void openBookDetail(String bookName, String statJson)
    {
        BookDetailHelper.openBookDetail(bookName, statJson);
    }

    @VersionCode(17128056)
    public static void setGuideView(Activity activity, View targetView, View customView, int radius, int offsetX, int offsetY,
            final View.OnClickListener listener)
    {
        // 引导已在显示时不重复创建
        if (guideView != null && guideView.isShowing())
        {
            return;
        }
        // A guide that exists but is not showing is replaced by a new one. The new guide is built
        // but not shown, so showGuideView must follow.
        GuideView.Builder builder = GuideView.Builder.newInstance(activity);
        guideView = builder.setTargetView(targetView)
                .setCustomGuideView(customView)
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(radius)
                .setOffset(offsetX, offsetY)
                .setBgColor(APP.getResources().getColor(R.color.zz_black_80_percent_transparent))
                .setOnClickExit(true)
                .setOnClickListener(new GuideView.OnClickCallback()
                {
                    @Override
                    public void onClickedGuideView()
                    {
                        // The listener receives the guide looked up at click time through
                        // getGuideView, which is whatever the static field holds at that moment.
                        if (listener != null)
                        {
                            listener.onClick(MineRely.getGuideView());
                        }
                    }
                })
                .build();
        builder.clear();
    }

    @VersionCode(17128056)
    public static void showGuideView()
    {
        // Shows only a guide that has been built and is not already on screen; before any
        // setGuideView call it does nothing.
        if (guideView != null && !guideView.isShowing())
        {
            guideView.show();
        }
    }

    public static boolean isAllowPrivacyAndAgreement()
    {
        return PluginRely.isAllowPrivacyAndAgreement();
    }

    /** Same as sensorsTrack; the page properties already set are left as they are. */
    public static void sensorsTrackNoReplace(String eventName, JSONObject properties)
    {
        SensorsTracker.trackEvent(eventName, properties);
    }

    public static void startAdWall(String positionId, Bundle param, com.torbedor.iReader.module.idriver.Callback callback)
    {
        AdUtil.startAdWall(positionId, param, callback);
    }

    /** Seconds read today. */
    public static long getTodayReadDepth()
    {
        // Integer division truncates; for example, 90500 becomes 90.
        return PluginRely.getTodayReadingTime() / 1000;
    }

    /**
     * Position in the tab bar of the main tab named name ("shelf", "bookstore", "welfare",
     * "discover", "mine"); 0 when there is no such tab.
     */
    public static int parseTabIndex(String name)
    {
        // Unknown names, including null, fall through to the shelf type. They therefore return the
        // shelf tab's position rather than failing.
        int type;
        if ("welfare".equals(name)) {
            type = com.torbedor.iReader.bookshelf.manager.MainTabConfig.TYPE_WELFARE;
        } else if ("bookstore".equals(name)) {
            type = com.torbedor.iReader.bookshelf.manager.MainTabConfig.TYPE_BOOKSTORE;
        } else if ("discover".equals(name)) {
            type = com.torbedor.iReader.bookshelf.manager.MainTabConfig.TYPE_DISCOVER;
        } else if ("mine".equals(name)) {
            type = com.torbedor.iReader.bookshelf.manager.MainTabConfig.TYPE_MINE;
        } else {
            type = com.torbedor.iReader.bookshelf.manager.MainTabConfig.TYPE_SHELF;
        }
        java.util.List<com.torbedor.iReader.bookshelf.manager.MainTabConfig.BookStoreBottomTab> tabs =
                com.torbedor.iReader.bookshelf.manager.MainTabConfig.getTabs();
        // Returns the first tab whose type matches. For example, tabs [shelf, bookstore, welfare]
        // with name welfare give 2. When no tab has that type, 0 is returned.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).type == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Set only when pauseTTSOrAudio actually paused playback. This keeps resumeTTSOrAudio from
     * starting playback that was not running at the pause.
     */
    private static boolean sPausedForVideo;

    /** Pauses listening while a video page is in front; resumeTTSOrAudio continues it. */
    public static void pauseTTSOrAudio() {
        // When nothing is playing, nothing is paused and the flag keeps its earlier value.
        if (com.torbedor.iReader.read.TtsNew.TtsController.isPlaying()) {
            com.torbedor.iReader.read.TtsNew.TtsController.pause();
            sPausedForVideo = true;
        }
    }

    /** Continues what pauseTTSOrAudio paused, and nothing else. */
    public static void resumeTTSOrAudio() {
        if (sPausedForVideo) {
            // The flag is cleared before resuming, so a second resume call does nothing until
            // another pause sets it.
            sPausedForVideo = false;
            com.torbedor.iReader.read.TtsNew.TtsController.resume();
        }
    }
}
