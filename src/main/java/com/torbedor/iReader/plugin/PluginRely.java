package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.Map;

import router.ActivityRouter;

/**
 * Static facade the feature modules call into the host through: app context and activities,
 * settings, account, network requests, navigation and shelf access. Most methods forward to the
 * host class that owns the behaviour.
 */
public class PluginRely {

    private static final String TAG = "PluginRely";

    /** Process start, for the launch-time measurements. */
    private static final long LAUNCH_TIME = System.currentTimeMillis();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** Size of one shelf grid cover, measured by the shelf. */
    public static int GRID_VIEW_SINGLE_BOOK_HEIGHT;
    public static int GRID_VIEW_IMAGE_WIDTH;

    /** Timing marks of the install attribution requests (ms). */
    public static long requestTime;
    public static long getBookTime;

    /** Why the last OAID lookup failed, empty if it did not. */
    public static String oiadErrMsg = "";

    /** Set when the book detail page must reload on return. */
    public static boolean mRefreshBookDetail;

    /** Result of a request made through getUrlString/postUrlString: 0 failed, 5 data (String). */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int eventType, Object data, Object... args);
    }

    public interface IPluginOnDialogEventListener {
        void onCancel(Object o);
    }

    public interface IPluginOnNotificationApplyDialogListener {
        void onConfirmResult(boolean confirm);

        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void onNotShow() {
        }
    }

    /** The recommend-guide task as the shelf and library pages see it. */
    public interface IRecommendTaskWrapper {
        interface TaskCompleteListener {
            void onComplete();
        }

        interface UserStateCallback {
            void onResult(boolean isTarget);
        }

        void queryUserState(UserStateCallback callback);

        void addCompleteListener(TaskCompleteListener listener);

        void removeCompleteListener(TaskCompleteListener listener);
    }

    /** Colours of the current reading theme. */
    public static class ReadThemeConfig {
        public int fontColor;
        public int infoBgColor;
        public boolean isNightMode;
    }

    // ------------------------------------------------------------------ app and threads

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static boolean isDebuggable() {
        Context context = APP.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAppName() {
        Context context = getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static long getLaunTime() {
        return LAUNCH_TIME;
    }

    public static long getApplicationAttachTime() {
        return LAUNCH_TIME;
    }

    public static Handler getIreaderHander() {
        return MAIN_HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static String getCacheDir() {
        return getAppContext().getCacheDir().getAbsolutePath() + "/";
    }

    public static Drawable getDrawable(int resId) {
        return getAppContext().getResources().getDrawable(resId);
    }

    public static int getDisplayWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Context context = getAppContext();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void zyShowToast(String msg) {
        APP.showToast(msg);
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    // ------------------------------------------------------------------ settings

    public static boolean getSPBoolean(String key, boolean defValue) {
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public static void setSPBoolean(String key, boolean value) {
        SPHelper.getInstance().setBoolean(key, value);
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** How much a night-mode overlay darkens a page, 0..1. */
    public static float getNightPercentDim() {
        return getEnableNight() ? 0.5f : 0f;
    }

    public static boolean getEnablePush() {
        return SPHelper.getInstance().getBoolean("setting_enable_push", true);
    }

    public static boolean getEnableRecommend() {
        return SPHelper.getInstance().getBoolean("setting_enable_recommend", true);
    }

    /** Whether the user has gone through the reading preference selection. */
    public static boolean hasShowedSelect() {
        return SPHelper.getInstance().getBoolean("sp_key_user_has_set_preference", false);
    }

    public static void setTimeSelectIndex(int index) {
        SPHelper.getInstance().setInt("sp_key_time_select_index", index);
    }

    /** Whether the user has accepted the privacy policy and user agreement. */
    public static boolean isAllowPrivacyAndAgreement() {
        return SPHelper.getInstance().getBoolean("sp_key_privacy_agreed", false);
    }

    /** Device ids may be read only after the privacy consent. */
    public static boolean isAllowIMEI() {
        return isAllowPrivacyAndAgreement();
    }

    public static boolean isAllowAndroid() {
        return isAllowPrivacyAndAgreement();
    }

    /** IMEI is not readable by apps on current Android versions. */
    public static String getIMEI(boolean force) {
        return "";
    }

    public static String getOaid() {
        return SPHelper.getInstance().getString("sp_key_oaid", "");
    }

    public static String getChannelId() {
        return SPHelper.getInstance().getString("sp_key_channel_id", "");
    }

    /** The current reading theme, or null before the reader has reported one. */
    public static ReadThemeConfig getCurrentReadThemeConfig() {
        Bundle bundle = MineRely.getReadPageThemeBundle();
        if (bundle.isEmpty()) {
            return null;
        }
        ReadThemeConfig config = new ReadThemeConfig();
        config.fontColor = bundle.getInt("fontColor");
        config.infoBgColor = bundle.getInt("back_color");
        config.isNightMode = getEnableNight();
        return config;
    }

    // ------------------------------------------------------------------ network

    /** -1 without a connection, 1 on Wi-Fi, 0 on any other network. */
    public static int getNetType() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    public static int getNetTypeImmediately() {
        return getNetType();
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    /** Adds the user name, session, timestamp and sign to request parameters. */
    public static void addSignParam(Map<String, String> params) {
        MineRely.buildSignMap(params);
    }

    /** GET url; the listener receives 0 on failure or 5 with the body text. */
    public static HttpChannel getUrlString(boolean useCache, String url, final IPluginHttpListener listener, Object... args) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toChannelListener(listener));
        channel.getUrlString(url);
        return channel;
    }

    /** POST url with a form body ("k=v&..."); the listener as for getUrlString. */
    public static HttpChannel postUrlString(boolean useCache, String url, final IPluginHttpListener listener, Object extra, String body) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toChannelListener(listener));
        channel.post(url, body == null ? new byte[0] : body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return channel;
    }

    private static HttpEventListener toChannelListener(final IPluginHttpListener listener) {
        return new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (listener != null && (type == HttpEvent.EVENT_ERROR || type == HttpEvent.EVENT_STRING)) {
                    listener.onHttpEvent(type, data);
                }
            }
        };
    }

    // ------------------------------------------------------------------ account

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoginSuccess();
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static void login(Activity activity) {
        login(activity, null);
    }

    public static void login(Activity activity, Runnable successRunnable) {
        MineRely.login(activity, new Bundle(), successRunnable);
    }

    // ------------------------------------------------------------------ navigation

    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        ActivityRouter.open(activity, url, bundle);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean anim) {
        startActivityOrFragment(activity, url, bundle);
    }

    /** Opens the reader with the given extras (file path, chapter, position...). */
    public static void openBook(Bundle data, boolean anim) {
        Activity activity = getCurrActivity();
        Context context = activity != null ? activity : getAppContext();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        if (data != null) {
            intent.putExtras(data);
        }
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (activity != null && !anim) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void openBook(String filePath, boolean anim) {
        Bundle data = new Bundle();
        data.putString("FilePath", filePath);
        openBook(data, anim);
    }

    public static void overridePendingTransition() {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static boolean isReadingPage() {
        Activity activity = getCurrActivity();
        return activity != null && activity.getClass().getSimpleName().startsWith("Activity_BookBrowser");
    }

    // ------------------------------------------------------------------ broadcasts

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    public static void registerReceiverLocalBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    // ------------------------------------------------------------------ shelf

    public static boolean isExistInBookshelf(int bookId) {
        return DBAdapter.getInstance().queryBookID(bookId) != null;
    }

    public static boolean isExistInBookshelf(String bookId) {
        try {
            return isExistInBookshelf(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** File path of the shelf book with this online id, or null. */
    public static String getBookItemFile(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        return book == null ? null : book.mFile;
    }

    // ------------------------------------------------------------------ errors

    public static void reportCustomErr(String type, String key, HashMap<String, String> data) {
        LOG.E(TAG, type + " " + key + " " + data);
    }

    public static void reportCustomErr(String type, String key, Throwable throwable, HashMap<String, String> data) {
        LOG.E(TAG, type + " " + key + " " + data + " " + throwable);
    }

    public static void throwCustomCrash(String tag, Exception e) {
        LOG.E(tag, String.valueOf(e));
    }
}
