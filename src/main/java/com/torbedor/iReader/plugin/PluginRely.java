/*
 * Gathers, as static methods, the host services that feature modules call. Most methods forward to
 * one host singleton (APP, SPHelper, DBAdapter, Account, ConfigMgr, BEvent, the image loaders) and
 * add only null checks or a type conversion. A little state lives here: a class-load timestamp, a
 * main-thread Handler, public static size and timing fields, and a gold-task table that putTask
 * fills and getTask reads. Settings are named keys in SPHelper. Requests go through a fresh
 * HttpChannel with a listener adapter. Shelf changes insert into DBAdapter and then send a local
 * refresh broadcast.
 */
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.ReadDurationTimer;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskAward;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

import java.util.TimeZone;
import java.util.HashMap;
import java.util.Map;

import router.ActivityRouter;

/**
 * Static facade the feature modules call into the host through: app context and activities,
 * settings, account, network requests, navigation and shelf access. Most methods forward to the
 * host class that owns the behaviour.
 */
public class PluginRely {

    /**
     * Log tag of the reportCustomErr messages.
     */
    private static final String TAG = "PluginRely";

    /** Process start, for the launch-time measurements. */
    private static final long LAUNCH_TIME = System.currentTimeMillis();

    /**
     * Bound to the main looper whichever thread first loads the class, so anything posted through
     * it runs on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** Size of one shelf grid cover, measured by the shelf. */
    public static int GRID_VIEW_SINGLE_BOOK_HEIGHT;
    /**
     * These start at 0; nothing in this class assigns them.
     */
    public static int GRID_VIEW_IMAGE_WIDTH;

    /** Timing marks of the install attribution requests (ms). */
    public static long requestTime;
    /**
     * Only stored here: this class neither reads nor writes these timings.
     */
    public static long getBookTime;

    /** Why the last OAID lookup failed, empty if it did not. */
    public static String oiadErrMsg = "";

    /** Set when the book detail page must reload on return. */
    public static boolean mRefreshBookDetail;

    /** Result of a request made through getUrlString/postUrlString: 0 failed, 5 data (String). */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int eventType, Object data, Object... args);
    }

    /**
     * Cancel callback for showProgressDialog, which hands it the object that the host's cancel
     * listener received.
     */
    public interface IPluginOnDialogEventListener {
        void onCancel(Object o);
    }

    /**
     * onConfirmResult gets the user's choice. The other three methods have empty defaults, so an
     * implementer overrides only what it needs.
     */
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
        /**
         * Filled from the theme bundle's fontColor key.
         */
        public int fontColor;
        /**
         * Taken from the bundle's back_color key, not from a key of this name.
         */
        public int infoBgColor;
        /**
         * Read from the general night setting at call time, not from the theme bundle.
         */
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
        // A null context, before the app is set up, reads as not debuggable. Otherwise the answer
        // is the manifest's debuggable flag.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAppName() {
        Context context = getAppContext();
        // Needs the app context: unlike isDebuggable, this method does not check the context for
        // null.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static long getLaunTime() {
        // This is the moment this class was first initialised, fixed for the life of the process.
        return LAUNCH_TIME;
    }

    public static long getApplicationAttachTime() {
        // Returns the same class-load timestamp as getLaunTime.
        return LAUNCH_TIME;
    }

    public static Handler getIreaderHander() {
        return MAIN_HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously and has finished when this returns.
        // From any other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static String getCacheDir() {
        // The trailing slash lets callers append a file name directly.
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
        // Looks up the framework's status_bar_height dimension by name. When the id is 0 (no such
        // resource), the height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static void zyShowToast(String msg) {
        // Same as showToast(String).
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
        // The same flag drives getNightPercentDim and ReadThemeConfig.isNightMode.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** How much a night-mode overlay darkens a page, 0..1. */
    public static float getNightPercentDim() {
        // A fixed 0.5 with night mode on, 0 otherwise.
        return getEnableNight() ? 0.5f : 0f;
    }

    public static boolean getEnablePush() {
        // Both switches default to true, so a user who never touched them counts as opted in.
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
        // Only stores the index; nothing in this class reads it back.
        SPHelper.getInstance().setInt("sp_key_time_select_index", index);
    }

    /** Whether the user has accepted the privacy policy and user agreement. */
    public static boolean isAllowPrivacyAndAgreement() {
        return SPHelper.getInstance().getBoolean("sp_key_privacy_agreed", false);
    }

    /** Device ids may be read only after the privacy consent. */
    public static boolean isAllowIMEI() {
        // The IMEI and Android-id gates both follow the one consent flag, so they change together.
        return isAllowPrivacyAndAgreement();
    }

    public static boolean isAllowAndroid() {
        // Same consent flag as isAllowIMEI.
        return isAllowPrivacyAndAgreement();
    }

    /** IMEI is not readable by apps on current Android versions. */
    public static String getIMEI(boolean force) {
        // Always empty, whatever force is.
        return "";
    }

    public static String getOaid() {
        // Only reads a stored value. Nothing here fetches it, so it stays empty until something
        // else writes the key.
        return SPHelper.getInstance().getString("sp_key_oaid", "");
    }

    public static String getChannelId() {
        return SPHelper.getInstance().getString("sp_key_channel_id", "");
    }

    /** The current reading theme, or null before the reader has reported one. */
    public static ReadThemeConfig getCurrentReadThemeConfig() {
        // The code relies on this bundle never being null: an empty bundle is the no-theme-yet
        // case that returns null.
        Bundle bundle = MineRely.getReadPageThemeBundle();
        if (bundle.isEmpty()) {
            return null;
        }
        ReadThemeConfig config = new ReadThemeConfig();
        // Bundle.getInt gives 0 for a missing key, so a partial bundle yields zero colours.
        config.fontColor = bundle.getInt("fontColor");
        config.infoBgColor = bundle.getInt("back_color");
        config.isNightMode = getEnableNight();
        return config;
    }

    // ------------------------------------------------------------------ network

    /** -1 without a connection, 1 on Wi-Fi, 0 on any other network. */
    public static int getNetType() {
        // A missing connectivity service is treated like having no connection.
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is active but not yet connected also counts as -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Mobile, ethernet and every other connected type give 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    public static int getNetTypeImmediately() {
        // There is no cached value here, so this is the same live query as getNetType.
        return getNetType();
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    /** Adds the user name, session, timestamp and sign to request parameters. */
    public static void addSignParam(Map<String, String> params) {
        // Changes params in place: after the call, the caller's own map carries the signing
        // fields.
        MineRely.buildSignMap(params);
    }

    /** Same as addSignParam(params); the sign covers the parameters only, not the url. */
    public static void addSignParam(String url, Map<String, String> params) {
        addSignParam(params);
    }

    /** GET url; the listener receives 0 on failure or 5 with the body text. */
    public static HttpChannel getUrlString(boolean useCache, String url, final IPluginHttpListener listener, Object... args) {
        // Each call makes a new channel and returns it, so the caller holds a handle on that one
        // request.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toChannelListener(listener));
        channel.getUrlString(url);
        return channel;
    }

    /** POST url with a form body ("k=v&..."); the listener as for getUrlString. */
    public static HttpChannel postUrlString(boolean useCache, String url, final IPluginHttpListener listener, Object extra, String body) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toChannelListener(listener));
        // A null body posts an empty byte array; text is sent as UTF-8 bytes.
        channel.post(url, body == null ? new byte[0] : body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return channel;
    }

    /**
     * Adapts the HttpChannel callback to the plugin listener interface.
     */
    private static HttpEventListener toChannelListener(final IPluginHttpListener listener) {
        return new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Only error and string events reach the plugin, with the channel's own type
                // value. Every other event is dropped, and so is everything when the listener is
                // null.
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
        // Login with no follow-up action.
        login(activity, null);
    }

    public static void login(Activity activity, Runnable successRunnable) {
        // Always passes a fresh empty Bundle, so no extra login arguments come from here.
        MineRely.login(activity, new Bundle(), successRunnable);
    }

    // ------------------------------------------------------------------ navigation

    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        // A null activity or empty url opens nothing and raises no error.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        ActivityRouter.open(activity, url, bundle);
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean anim) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Same guard as startActivityOrFragment. The router gets requestCode and anim for a launch
        // that returns a result.
        ActivityRouter.open(false, activity, url, bundle, requestCode, anim);
    }

    /** Opens the reader with the given extras (file path, chapter, position...). */
    public static void openBook(Bundle data, boolean anim) {
        // The id branch needs both conditions: no file path and a positive id. With data null the
        // check is skipped and the reader opens with no extras.
        if (data != null && TextUtils.isEmpty(data.getString(Activity_BookBrowser_TXT.KEY_FILE_PATH))
                && data.getInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, 0) > 0) {
            // a store book by its id alone: its file on the device opens, otherwise its store page
            com.torbedor.iReader.Entrance.EntranceHelper2.openBook(data.getInt(Activity_BookBrowser_TXT.KEY_BOOK_ID), data);
            return;
        }
        Activity activity = getCurrActivity();
        // Prefers the front activity, so the reader joins its task.
        Context context = activity != null ? activity : getAppContext();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        if (data != null) {
            intent.putExtras(data);
        }
        if (activity == null) {
            // Starting an activity from the application context requires NEW_TASK; without it
            // Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Turning the transition off needs an activity, so with only the app context anim has no
        // effect.
        if (activity != null && !anim) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void openBook(String filePath, boolean anim) {
        Bundle data = new Bundle();
        // Same FilePath key that openBook(ReadHistoryModel) uses.
        data.putString("FilePath", filePath);
        openBook(data, anim);
    }

    public static void overridePendingTransition() {
        // Only affects a transition just started from the current activity, so call it right after
        // startActivity.
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static boolean isReadingPage() {
        Activity activity = getCurrActivity();
        // Matching is by class-name prefix, so any reader activity whose name starts with
        // Activity_BookBrowser counts, not only the TXT one.
        return activity != null && activity.getClass().getSimpleName().startsWith("Activity_BookBrowser");
    }

    // ------------------------------------------------------------------ broadcasts

    public static void sendLocalBroadcast(Intent intent) {
        // Local broadcasts stay inside this process and reach only receivers registered through
        // LocalBroadcastManager, as registerReceiverLocalBroadcast does.
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    public static void registerReceiverLocalBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        // A receiver added here stays held by the manager until unregisterReceiverLocalBroadcast
        // removes it.
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    // ------------------------------------------------------------------ shelf

    public static boolean isExistInBookshelf(int bookId) {
        // Any row the shelf database returns for the id counts as on the shelf.
        return DBAdapter.getInstance().queryBookID(bookId) != null;
    }

    public static boolean isExistInBookshelf(String bookId) {
        try {
            // A non-numeric id, including null or empty, gives false instead of throwing.
            return isExistInBookshelf(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** File path of the shelf book with this online id, or null. */
    public static String getBookItemFile(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        // Null both when the book is absent and when its stored file field is null.
        return book == null ? null : book.mFile;
    }

    // ------------------------------------------------------------------ errors

    public static void reportCustomErr(String type, String key, HashMap<String, String> data) {
        // Only logged: type, key and the map's text are joined with spaces under TAG.
        LOG.E(TAG, type + " " + key + " " + data);
    }

    public static void reportCustomErr(String type, String key, Throwable throwable, HashMap<String, String> data) {
        LOG.E(TAG, type + " " + key + " " + data + " " + throwable);
    }

    public static void throwCustomCrash(String tag, Exception e) {
        // Only logs the exception text under tag. Nothing is thrown, so the caller carries on.
        LOG.E(tag, String.valueOf(e));
    }

    /** Opens the privilege (ad-free / VIP) order page; the bundle's extras are not used. */
    public static void jumpToPrivilegeOrder(int screen, boolean selectTts, Bundle bundle) {
        // Every caller opens the order page with PrivilegeManager.sourceBook as the source.
        ad.control.PrivilegeManager.getInstance().openOrder(screen, selectTts, ad.control.PrivilegeManager.sourceBook);
    }

    /** An ad show event of a plugin: the plugin name and version go with the given fields. */
    public static void adShowEvent2(Map<String, String> params, String pluginName, String pluginVersion) {
        // Copies params, so the caller's map is untouched. A null params gives a map holding only
        // plugin_name and plugin_version.
        Map<String, String> data = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        data.put("plugin_name", pluginName);
        data.put("plugin_version", pluginVersion);
        // Sent as a show event that is not real-time, with no event config.
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.showEvent(data, false, null);
    }

    public static void showProgressDialog(String msg, final IPluginOnDialogEventListener listener) {
        // With a null listener the host gets no cancel callback. Otherwise the cancel is forwarded
        // with the host's object.
        APP.showProgressDialog(msg, listener == null ? null : new APP.OnCancelListener() {
            @Override
            public void onCancel(Object obj) {
                listener.onCancel(obj);
            }
        });
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    // ------------------------------------------------------------------ images

    /** Decodes url to a bitmap of about width x height (0: full size) for the listener. */
    public static void loadImage(String url, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        ZyImageLoader.getInstance().loadImage(url, listener, width, height, config);
    }

    public static void loadImage(ImageView view, String url, int width, int height, Bitmap.Config config) {
        ZyImageLoader.getInstance().loadImage(view, url, width, height, config);
    }

    /** Loads url into the cache file cacheKey and decodes it at about width x height. */
    public static void volleyGetWh(ImageListener listener, String url, String cacheKey, int width, int height) {
        VolleyLoader.getInstance().get(url, cacheKey, listener, width, height);
    }

    public static String getDownloadFullIconPathHashCode(String url) {
        return FileDownloadConfig.getDownloadFullIconPathHashCode(url);
    }

    // ------------------------------------------------------------------ events

    public static void sensorsTrack(String eventName, JSONObject properties) {
        MineRely.sensorsTrack(eventName, properties);
    }

    public static void clickEvent(Map<String, String> data, boolean realTime, EventConfig config) {
        BEvent.clickEvent(data, realTime, config);
    }

    public static void showEvent(Map<String, String> data, boolean realTime, EventConfig config) {
        BEvent.showEvent(data, realTime, config);
    }

    // ------------------------------------------------------------------ books and shelf

    /** Opens the book of a read-history entry at its last position. */
    public static void openBook(ReadHistoryModel model) {
        // A null entry opens nothing.
        if (model == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("FilePath", model.bookPath);
        data.putString("BookId", model.bookId);
        data.putInt("ChapIndex", model.chapIndex);
        data.putString("ReadPosition", model.readposition);
        // Always opens with the transition animation.
        openBook(data, true);
    }

    /** The shelf book with this id as a read-history entry, or null when it is not on the shelf. */
    public static ReadHistoryModel getBookReadHistory(String bookId) {
        BookItem book;
        try {
            // A non-numeric id returns null, the same as a book that is not on the shelf.
            book = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            return null;
        }
        if (book == null) {
            return null;
        }
        ReadHistoryModel model = new ReadHistoryModel();
        // Keeps the caller's string rather than the parsed number: "007" stays "007" even though
        // the lookup used 7.
        model.bookId = bookId;
        model.bookName = book.mName;
        model.bookPath = book.mFile;
        model.type = book.mType;
        model.chapIndex = book.mCurChapIndex;
        model.readposition = book.mReadPosition;
        // The shelf's last read time becomes the entry's update time.
        model.updateTime = book.mReadTime;
        return model;
    }

    /** Whether the reader may open now (not while a reader page is already in front). */
    public static boolean canOpenBookBroswer() {
        // False only while a reader activity is in front, as isReadingPage decides.
        return !isReadingPage();
    }

    /** Adds an album (type, albumId, albumName) to the shelf. */
    public static void add2Bookshelf(HashMap<String, String> data) {
        // No data, or no albumId, adds nothing.
        if (data == null || TextUtils.isEmpty(data.get("albumId"))) {
            return;
        }
        try {
            int id = Integer.parseInt(data.get("albumId"));
            // An album already on the shelf is left as it is; its name and type are not updated.
            if (isExistInBookshelf(id)) {
                return;
            }
            BookItem book = new BookItem();
            book.mBookID = id;
            book.mName = data.get("albumName");
            // A missing type means 0. A non-numeric albumId or type jumps to the catch below, so
            // nothing is inserted.
            book.mType = TextUtils.isEmpty(data.get("type")) ? 0 : Integer.parseInt(data.get("type"));
            // Only a path name under the book folder (id 42 gives album_42); nothing here creates
            // the file.
            book.mFile = PATH.getBookDir() + "album_" + id;
            book.mReadTime = System.currentTimeMillis();
            DBAdapter.getInstance().insertBook(book);
            // Sent only after the insert call, so listeners that reload read the new row.
            sendLocalBroadcast("com.torbedor.iReader.bookshelf.refresh");
        } catch (NumberFormatException ignored) {
        }
    }

    /** Puts the online book on the shelf; its content loads when it is opened. */
    public static void addToBookShelf(int bookId) {
        // A zero, negative or already shelved id adds nothing.
        if (bookId <= 0 || isExistInBookshelf(bookId)) {
            return;
        }
        BookItem book = new BookItem();
        book.mBookID = bookId;
        // Until real data arrives, the title is the id itself: book 1234 shows as "1234".
        book.mName = String.valueOf(bookId);
        // Gives a path such as BOOKDIR/1234.zyepub; the file is not created here.
        book.mFile = PATH.getBookDir() + bookId + ".zyepub";
        book.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().insertBook(book);
        sendLocalBroadcast("com.torbedor.iReader.bookshelf.refresh");
    }

    /** Subscribes to the book's updates (a shelf entry is the subscription). */
    public static void subscribeBook(int bookId) {
        addToBookShelf(bookId);
        // The flag is set even when the book was already on the shelf, because addToBookShelf
        // returning early does not skip this line.
        SPHelper.getInstance().setBoolean("sp_key_subscribe_" + bookId, true);
    }

    /** Keeps where a recommended book came from, for the add-to-shelf report. */
    public static void putRecommendInfo(String key, Bundle info) {
        if (!TextUtils.isEmpty(key)) {
            // Stores the bundle's toString text, which cannot be read back into a Bundle. A null
            // info stores an empty string.
            SPHelper.getInstance().setString("sp_key_recommend_" + key, info == null ? "" : info.toString());
        }
    }

    public static void openBookDetail(String bookId) {
        Activity activity = getCurrActivity();
        // The book id is appended straight to the detail URL base. The activity is null when no
        // page is in front.
        PluginLauncher.startOnline(activity, URL.appendURLParam(URL.URL_BOOK_ONLINE_DETAIL + bookId), null);
    }

    /** Looks up the audio edition of a book, so the listen entry of its page can show. */
    public static void fetchSameAudioInfo(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Returns at once; the answer arrives in the listener. Success caches the raw text under a
        // per-book key. A failure stores nothing, so any earlier value stays.
        getUrlString(false, URL.appendURLParam(URL.URL_BASE_PHP + "/api/book/sameAudio?bid=" + bookId), new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventType, Object data, Object... args) {
                if (eventType == HttpEvent.EVENT_STRING && data != null) {
                    SPHelper.getInstance().setString("sp_key_same_audio_" + bookId, String.valueOf(data));
                }
            }
        });
    }

    /** Id of the book being listened to (TTS), "" when none. */
    public static String getTTSListenBookId() {
        return SPHelper.getInstance().getString("sp_key_tts_listen_book_id", "");
    }

    /** Reading time counted so far today (ms). */
    public static long getTodayReadingTime() {
        // Read straight from ReadDurationTimer's running total.
        return ReadDurationTimer.getInstance().getTotalTime();
    }

    // ------------------------------------------------------------------ tasks

    /** Gold tasks of the server by type, as the task config put them. */
    private static final SparseArray<GoldTasknd> GOLD_TASKS = new SparseArray<>();

    /**
     * A later task of the same type replaces the earlier one; null is ignored.
     */
    public static void putTask(GoldTasknd task) {
        if (task != null) {
            // SparseArray is not thread-safe, so every access here locks on the array itself.
            synchronized (GOLD_TASKS) {
                GOLD_TASKS.put(task.type, task);
            }
        }
    }

    public static GoldTasknd getTask(int type) {
        synchronized (GOLD_TASKS) {
            // Null when no task of this type has been put.
            return GOLD_TASKS.get(type);
        }
    }

    public static ReadGoldTask getTaskByOpenBookConfig(String key) {
        return ReadTaskManager.getInstance().getTask(key);
    }

    /** Reports an earned award (granted: its award type); the listener gets the answer, or onFail. */
    public static void notifyComplete(final TaskAward award, final ITaskUploadListener listener, String granted) {
        // Without an award, the listener (if any) fails at once with -1 and no message, and no
        // request is sent.
        if (award == null) {
            if (listener != null) {
                listener.onFail(-1, null);
            }
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("usr", getUserName());
        params.put("awardId", String.valueOf(award.getId()));
        // A null granted is sent as an empty value by the encoding loop below.
        params.put("granted", granted);
        if (award.getGoldTasknd() != null) {
            params.put("taskType", String.valueOf(award.getGoldTasknd().type));
        }
        // Added last, so the signing sees every field put above.
        addSignParam(params);
        StringBuilder body = new StringBuilder();
        // HashMap order is unspecified, so the order of fields in the body is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Values are percent-encoded and keys are not; a user name "a b" becomes usr=a%20b.
            body.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        postUrlString(false, URL.appendURLParam(URL.URL_GOLD_PUSH), new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventType, Object data, Object... args) {
                // With no listener the answer is ignored, and onGiveAward does not run either.
                if (listener == null) {
                    return;
                }
                if (eventType != HttpEvent.EVENT_STRING) {
                    listener.onFail(-1, null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    // Any code other than 0, including a missing code (read as -1), is a failure
                    // passed on with the server's msg.
                    if (json.optInt("code", -1) != 0) {
                        listener.onFail(json.optInt("code", -1), json.optString("msg", null));
                        return;
                    }
                    JSONObject result = json.optJSONObject("body");
                    TaskResponseBean bean = new TaskResponseBean();
                    // A missing body still counts as success, with coin and lastGetTime left at
                    // their defaults.
                    if (result != null) {
                        bean.coin = result.optInt("coin");
                        bean.lastGetTime = result.optLong("lastGetTime");
                    }
                    // The award is marked as given only after the server's success answer, and
                    // before the listener hears of it.
                    award.onGiveAward(granted);
                    listener.onUploadFinish(bean);
                } catch (Exception e) {
                    // Text that is not valid JSON reports -1 with no message.
                    listener.onFail(-1, null);
                }
            }
        }, null, body.toString());
    }

    // ------------------------------------------------------------------ dialogs and pages

    public static void hideProgressDialog(Activity activity) {
        // Hides the single app-wide dialog, whichever activity is passed in.
        APP.hideProgressDialog();
    }

    /** Allows or blocks swipe-back on the current page. */
    public static void enableGesture(boolean enable) {
        Activity activity = getCurrActivity();
        // A page not built on ActivityBase, or no page at all, is left unchanged.
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).setGuestureEnable(enable);
        }
    }

    /** Runs a web page command (JSON) as a page of the app would. */
    public static void invokeJavascriptActionDoCommend(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // Url is read from the Data object when there is one, otherwise from the top level:
            // {"Data":{"Url":"x"}} opens x. If Data is present but has no Url, the top-level Url
            // is not consulted.
            String url = json.optJSONObject("Data") != null ? json.optJSONObject("Data").optString("Url") : json.optString("Url");
            if (!TextUtils.isEmpty(url)) {
                // Malformed JSON or an empty Url opens nothing.
                PluginLauncher.openUrl(getCurrActivity(), url, null);
            }
        } catch (Exception ignored) {
        }
    }

    /** Goes back to the main screen at tab index. */
    public static void jumpToMainPage(Activity activity, int index) {
        jumpToMainPage(activity, null, index);
    }

    public static void jumpToMainPage(Activity activity, Bundle bundle, int index) {
        Context context = activity != null ? activity : getAppContext();
        Intent intent = new Intent(context, ActivityBookShelf.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Set after the bundle's extras, so this index wins over any navPosition already in the
        // bundle.
        intent.putExtra("navPosition", index);
        // CLEAR_TOP with SINGLE_TOP brings back an existing main screen, closing pages above it,
        // rather than stacking a new one. The existing screen then gets the intent through
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (activity == null) {
            // The application context needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Switches the main screen to tab index (opening the main screen if it is not in front). */
    public static void switchTab(Activity activity, int index) {
        switchTabWithBundle(activity, index, null);
    }

    public static void switchTabWithBundle(Activity activity, int index, Bundle bundle) {
        // Switches in place only when the main screen's top fragment is the tab host. Any other
        // case falls back to relaunching the main screen with the tab index.
        if (activity instanceof ActivityBookShelf) {
            BaseFragment top = ((ActivityBookShelf) activity).getCoverFragmentManager().getTopFragment();
            if (top instanceof MainTabFragment) {
                ((MainTabFragment) top).switchTabWithArgs(index, null, bundle);
                return;
            }
        }
        jumpToMainPage(activity, bundle, index);
    }

    public static boolean hasPrivilege(boolean checkLogin) {
        return ad.control.PrivilegeManager.getInstance().hasPrivilege(checkLogin, false);
    }

    /**
     * Runs granted when all permissions are held; otherwise asks for them from the current page
     * and runs denied (after showing tip) when the user has refused before.
     */
    public static void checkPermissionIfNotRequest(String[] permissions, String tip, Runnable granted, Object grantedTag,
                                                   Runnable denied, Object deniedTag) {
        // With no activity in front the check still runs on the app context, but nothing can be
        // requested.
        Activity activity = getCurrActivity();
        Context context = activity != null ? activity : getAppContext();
        boolean all = true;
        boolean refused = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                all = false;
                // Refused means not granted, no rationale to show, and asked before. Android
                // reports no rationale both before the first request and after "don't ask again",
                // and the stored flag tells the two cases apart.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                        && SPHelper.getInstance().getBoolean("sp_key_perm_asked_" + permission, false)) {
                    refused = true;
                }
            }
        }
        // All permissions held: granted runs at once, on the calling thread.
        if (all) {
            if (granted != null) {
                granted.run();
            }
            return;
        }
        // One refused permission decides the outcome, even if others could still be requested.
        if (refused) {
            if (!TextUtils.isEmpty(tip)) {
                showToast(tip);
            }
            if (denied != null) {
                denied.run();
            }
            return;
        }
        // Without an activity nothing more happens, and neither callback runs.
        if (activity != null) {
            for (String permission : permissions) {
                // Marked as asked before the request, so a later call can recognise a refusal.
                SPHelper.getInstance().setBoolean("sp_key_perm_asked_" + permission, true);
            }
            // Uses request code 0. The answer goes to the activity's onRequestPermissionsResult,
            // and neither granted nor denied runs from here.
            ActivityCompat.requestPermissions(activity, permissions, 0);
        }
    }

    /** Adds the daily reading reminder to the calendar, asking for the permission first. */
    public static void requstAndAddCalendarReminder() {
        Context context = getAppContext();
        // Only WRITE_CALENDAR is checked, but both permissions are requested. This call then
        // returns, so after a grant the reminder needs another call.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = getCurrActivity();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
            }
            return;
        }
        // A stored event id means the reminder already exists, so it is added at most once.
        if (SPHelper.getInstance().getLong("sp_key_calendar_event_id", 0) > 0) {
            return;
        }
        android.database.Cursor cursor = null;
        try {
            // Uses the first calendar the provider lists.
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long calendarId = cursor.getLong(0);
            java.util.Calendar start = java.util.Calendar.getInstance();
            // Starts today at 20:00 local time; seconds and milliseconds keep the current values.
            // Example: called at 09:15:42 gives a start of 20:00:42.
            start.set(java.util.Calendar.HOUR_OF_DAY, 20);
            start.set(java.util.Calendar.MINUTE, 0);
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, getAppName());
            event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
            // A recurring event takes DURATION rather than an end time; with the rule below it
            // runs 30 minutes every day.
            event.put(CalendarContract.Events.DURATION, "PT30M");
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            android.net.Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null) {
                return;
            }
            // The new event's id is the last segment of the returned URI.
            long eventId = Long.parseLong(uri.getLastPathSegment());
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // Alerts right at the event start.
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            // Saved only after both inserts, so an exception on the way leaves no id and a later
            // call tries again.
            SPHelper.getInstance().setLong("sp_key_calendar_event_id", eventId);
        } catch (Exception ignored) {
        } finally {
            // Closes the cursor on every path, including the early returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Sends a player command (action) to the listening service of playerType. */
    public static void startService(int playerType, Class<?> serviceClass, Bundle extras, String action) {
        Context context = getAppContext();
        // Without a class the intent is implicit and matched by action, limited to this app's
        // package.
        Intent intent = serviceClass != null ? new Intent(context, serviceClass) : new Intent();
        if (serviceClass == null) {
            intent.setPackage(context.getPackageName());
        }
        intent.setAction(action);
        // Set before the extras are copied, so a playerType inside extras overrides this one.
        intent.putExtra("playerType", playerType);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            // Start failures, such as the background-start limits of newer Android versions, are
            // swallowed, and the command is then dropped.
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }
}
