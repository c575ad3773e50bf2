/*
 * Holds process-wide static state and helpers, filled in by the application hooks.
 * onApplicationCreated registers lifecycle callbacks that keep a weak reference to the current
 * activity. The message, startActivity and dialog helpers all use that activity, or its handler,
 * and fall back to the application context or a main-looper handler when there is none. Toasts and
 * dialogs are built on the main thread through runOnMain, and at most one toast and one progress
 * dialog are held at a time. getCurrActivity returns null until onApplicationCreated has run and
 * an activity has been created or resumed.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.lang.ref.WeakReference;

import app.support.AppLifecycleMonitor;

/**
 * Application-wide state and helpers: the application context, the current activity, its
 * handler, toasts, dialogs and a few launch flags shared by the screens.
 */
public class APP {

    /** Button events passed to IDefaultFooterListener.onEvent by the dialogs shown here. */
    public static final int EVENT_DISMISS = 1;
    /**
     * showDialog_custom and showDialog_OK_new pass 11 for the confirm button, 12 for the cancel
     * button and 13 for the third button.
     */
    public static final int EVENT_BUTTON_POSITIVE = 11;
    public static final int EVENT_BUTTON_NEGATIVE = 12;
    public static final int EVENT_BUTTON_NEUTRAL = 13;

    /**
     * Set by the attach and create hooks and by the SDK init methods; getAppContext fills it
     * lazily when none of them has run yet.
     */
    private static Context sAppContext;
    /**
     * A weak reference, so a destroyed activity is not kept in memory by this field; it starts
     * with a null referent, so getCurrActivity returns null before the first activity.
     */
    private static WeakReference<Activity> sCurrActivity = new WeakReference<>(null);
    /**
     * Created on first use in getMainHandler and bound to the main looper, whatever thread asks
     * for it.
     */
    private static Handler sMainHandler;
    /**
     * True from initAPPOnWelcome until onAppExit.
     */
    private static boolean sInited;
    private static boolean sSwitchUser;
    private static boolean sWebViewTimersPaused;
    private static boolean sEnableScrollToLeft = true;
    private static boolean sEnableScrollToRight = true;
    /**
     * Guards registerBroadcastReceiversIfAboveAndroidN so the receiver is registered once; it is
     * reset to false when registration throws, so a later call can try again.
     */
    private static boolean sNetReceiverRegistered;
    private static Object sReDownloadBookItem;
    /**
     * Kept so the next showToast can cancel it, which makes a new toast replace the old one
     * instead of queueing; it is only touched inside runOnMain.
     */
    private static Toast sToast;
    /**
     * The one progress dialog on screen, or null; dismissProgress clears it.
     */
    private static ProgressDialog sProgressDialog;

    public static long attachApplicationTime;
    public static long alertPrivacyDialogTime;
    public static long loadADTime;
    public static long backgroundTime;
    public static boolean mCalledOnCreate;
    public static boolean hasExcuteWelcomeInit;
    public static boolean hasTFLaunch;
    public static boolean isInitADSDK;
    public static boolean isNewUserFirstLaunch;
    public static boolean isStartBookShelf;
    /**
     * volatile, so a write on one thread is seen by reads on other threads.
     */
    public static volatile boolean sIsFontground;
    public static boolean mNeedRefreshReadTime;
    public static boolean isInMultiWindowMode;
    public static boolean isInMultiWindowBottom;
    public static boolean isScreenPortrait = true;
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;
    public static String webviewStytle;
    public static String mSlideHorLinePosition;
    public static Activity welcomeActivity;
    public static Handler mBookShelfHandler;
    /**
     * Public and assignable; until it is replaced, skins resolve through DefaultTheme.
     */
    public static ITheme mITheme = new DefaultTheme();

    /** Called with the object the progress dialog was shown for when the user cancels it. */
    public interface OnCancelListener {
        /**
         * obj is the tag that was passed to showProgressDialog.
         */
        void onCancel(Object obj);
    }

    /**
     * This and the other sub-interfaces below add no methods; an implementation of any of them can
     * be passed wherever an OnCancelListener is expected.
     */
    public interface ProgressCancelListener extends OnCancelListener {
    }

    public interface OnProgressCancelListener extends OnCancelListener {
    }

    public interface OnDialogCancelListener extends OnCancelListener {
    }

    public interface DialogCancelListener extends OnCancelListener {
    }

    public interface CancelListener extends OnCancelListener {
    }

    public interface CancelCallback extends OnCancelListener {
    }

    public interface ProgressDialogListener extends OnCancelListener {
    }

    /** Skin lookup used by the themed widgets. */
    public interface ITheme {
        boolean isCurrDefaultSkin(String skinName);

        Drawable theme(int resId);
    }

    static class DefaultTheme implements ITheme {
        @Override
        public boolean isCurrDefaultSkin(String skinName) {
            // null, "" and "default" in any letter case count as the default skin; for example,
            // "DEFAULT" gives true and "night" gives false.
            return TextUtils.isEmpty(skinName) || "default".equalsIgnoreCase(skinName);
        }

        @Override
        public Drawable theme(int resId) {
            // A resource id of 0 gives null instead of reaching Resources, which would throw for
            // an unknown id.
            return resId == 0 ? null : getResources().getDrawable(resId);
        }
    }

    // ---- application and process ----

    public static void onApplicationAttachBaseContext(Application app) {
        // attachBaseContext runs before onCreate, so the context is available to code that runs
        // during the attach phase.
        sAppContext = app;
    }

    public static void onApplicationCreated(Application app) {
        sAppContext = app;
        AppLifecycleMonitor.getInstance().register(app);
        // Both create and resume set the current activity, so returning to an existing screen
        // makes it current again without a new create.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the field only when the destroyed activity is still the current one. For
                // example, if A opens B, B becomes current on create, and the later destruction of
                // A leaves B in place.
                if (getCurrActivity() == activity) {
                    setCurrActivity(null);
                }
            }
        });
    }

    /** The first screen's setup: folders exist and the app counts as initialised from here on. */
    public static void initAPPOnWelcome() {
        // The folders are prepared before sInited turns true, so code that checks isInited can
        // rely on them.
        PATH.init();
        sInited = true;
        // the long connection for server-sent dialogs (connects only when its setting is on)
        org.eclipse.paho.mqttv5.client.MqttHelper.Companion.init2schedule();
    }

    /** Runs once the user has allowed the app to read device information. */
    public static void initOnPermission() {
        Device.refreshDeviceInfo();
    }

    /** Work that may run off the main thread after the first screen. */
    public static void initOnThread() {
        PATH.init();
        DeviceInfor.initTelepone();
    }

    /** The Volcano Engine analytics SDK is not part of this build, so there is nothing to start. */
    public static void initVolcanoEngine(Application app) {
        sAppContext = app;
    }

    /** Third-party SDKs on a launch after consent: push registers as on the consent tap. */
    public static void initDJThirdSDK(Application app) {
        sAppContext = app;
        // Registers push in the main application.
        com.torbedor.iReader.thirdplatform.push.PushManager.getInstance().init(app);
    }

    public static void initDJAdSDK(Application app, String from) {
        sAppContext = app;
        // Only records that the ad init step was reached; isInitADSDK is the only state it
        // changes.
        isInitADSDK = true;
    }

    /**
     * Each process other than the main one gets its own WebView data folder (required on P and
     * later when several processes use WebView).
     */
    public static void initWebViewThread(String processName) {
        // WebView.setDataDirectorySuffix only exists from API 28, so earlier systems return here,
        // and so does an unknown process name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || TextUtils.isEmpty(processName)) {
            return;
        }
        Context ctx = getAppContext();
        String pkg = ctx != null ? ctx.getPackageName() : null;
        // The main process's name equals the package name, so it keeps the default folder. For
        // example, "pkg:channel" gets the suffix "pkg_channel".
        if (pkg != null && !pkg.equals(processName)) {
            try {
                // The suffix can only be set before the first WebView of the process; a later call
                // throws, and that is caught here.
                WebView.setDataDirectorySuffix(processName.replace(':', '_'));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connectivity broadcasts declared in the manifest no longer arrive from N on, so the receiver
     * is registered at run time. Registered once.
     */
    public static void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        if (context == null || sNetReceiverRegistered || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // The flag is set before registering, and the catch below clears it again if registration
        // fails.
        sNetReceiverRegistered = true;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Only marks the cached network type stale; Device reads it again on the next
                // query.
                Device.onNetChanged();
            }
        };
        try {
            // Registered on the application context, so the receiver does not depend on the
            // lifetime of the activity passed in.
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            sNetReceiverRegistered = false;
        }
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isMainProcess() {
        String name = IreaderApplication.processName;
        Context ctx = getAppContext();
        // With no context the answer is false. An unknown process name counts as the main process;
        // for example, null gives true and "pkg:channel" gives false.
        return ctx != null && (name == null || ctx.getPackageName().equals(name));
    }

    /** The push SDK runs in its own ":channel" process. */
    public static boolean isUMProcess() {
        String name = IreaderApplication.processName;
        return name != null && name.endsWith(":channel");
    }

    /**
     * Called on every resume with the time since the app was last active; a gap means the app
     * came back from the background.
     */
    public static void onHotLauncher(Activity activity, long distance) {
        // Gaps of 1000 ms or less leave backgroundTime unchanged. For a gap of 5000 at time T,
        // backgroundTime becomes T − 5000, the moment the app left the foreground.
        if (distance > 1000) {
            backgroundTime = System.currentTimeMillis() - distance;
        }
    }

    public static void onAppExit() {
        onAppExit(true, false);
    }

    /** Finishes the current screen and, when asked, ends the process afterwards. */
    public static void onAppExit(boolean killProcess, boolean finishCurrent) {
        Activity activity = getCurrActivity();
        // The screen is finished before sInited is cleared and before the kill is scheduled; the
        // kill is posted, so finish runs first.
        if (finishCurrent && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        sInited = false;
        if (killProcess) {
            killProcessWhenExit();
        }
    }

    public static void killProcessWhenExit() {
        // Posted 200 ms later on the main looper, so the main-thread work already in progress,
        // such as the finish above, completes before the process ends; System.exit runs only if
        // killProcess returned.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }, 200);
    }

    public static void logout() {
        Account.getInstance().logout();
    }

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    public static boolean isSwitchUser() {
        return sSwitchUser;
    }

    /** Forgets the book opened last, once the reader is closed. */
    public static void clearBookStatus() {
        // mCurOpenReadFrom, mCurOpenReadBillboard and the re-download book are reset together.
        mCurOpenReadFrom = null;
        mCurOpenReadBillboard = null;
        sReDownloadBookItem = null;
    }

    public static void setReDownloadBookItem(Object book) {
        sReDownloadBookItem = book;
    }

    public static Object getReDownloadBookItem() {
        return sReDownloadBookItem;
    }

    public static void setEnableScrollToLeft(boolean enable) {
        sEnableScrollToLeft = enable;
    }

    public static void setEnableScrollToRight(boolean enable) {
        sEnableScrollToRight = enable;
    }

    public static boolean isEnableScrollToLeft() {
        return sEnableScrollToLeft;
    }

    public static boolean isEnableScrollToRight() {
        return sEnableScrollToRight;
    }

    public static void pauseWebViewTimers() {
        // This and resumeWebViewTimers only record the state; neither calls WebView's own timer
        // methods.
        sWebViewTimersPaused = true;
    }

    public static void resumeWebViewTimers() {
        sWebViewTimersPaused = false;
    }

    public static boolean isWebViewTimersPaused() {
        return sWebViewTimersPaused;
    }

    // ---- context and resources ----

    public static Context getAppContext() {
        // Covers calls made before any hook has set the context; the instance is cached here. The
        // result can still be null when no application instance exists yet.
        if (sAppContext == null && IreaderApplication.getInstance() != null) {
            sAppContext = IreaderApplication.getInstance();
        }
        return sAppContext;
    }

    public static Context getAppBaseContext() {
        Context ctx = getAppContext();
        // Unwraps the application to its base context when it has one; otherwise the context is
        // returned as is, which may be null.
        if (ctx instanceof Application && ((Application) ctx).getBaseContext() != null) {
            return ((Application) ctx).getBaseContext();
        }
        return ctx;
    }

    public static Resources getResources() {
        // getResources, getPackageName and the getString methods assume a context exists and throw
        // NullPointerException when getAppContext returns null.
        return getAppContext().getResources();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /** The text of the string resource named resName, or def when there is none. */
    public static String getString(String resName, String def) {
        if (TextUtils.isEmpty(resName)) {
            return def;
        }
        // getIdentifier returns 0 when no string resource has that name, and the method then falls
        // back to def. For example, ("missing_key", "x") gives "x".
        int id = getResources().getIdentifier(resName, "string", getPackageName());
        return id == 0 ? def : getResources().getString(id);
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    // ---- current activity and messages ----

    public static Activity getCurrActivity() {
        // null before the first activity, after the current one is destroyed, or once the activity
        // has been garbage-collected.
        return sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        // A fresh reference on each call; null is allowed and means there is no current screen.
        sCurrActivity = new WeakReference<>(activity);
    }

    static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** The handler of the current screen, or a main-thread handler when it has none. */
    public static Handler getCurrHandler() {
        Activity activity = getCurrActivity();
        Handler handler = null;
        // A base screen or the welcome screen supplies its own handler; any other activity, or one
        // whose getHandler returns null, falls back to the main-looper handler.
        if (activity instanceof ActivityBase) {
            handler = ((ActivityBase) activity).getHandler();
        } else if (activity instanceof WelcomeActivity) {
            handler = ((WelcomeActivity) activity).getHandler();
        }
        return handler != null ? handler : getMainHandler();
    }

    public static void sendMessage(Message msg) {
        // Every send and remove helper below resolves the handler at call time, so a delayed
        // message stays on the handler that was current when it was sent, even if the screen
        // changes later.
        getCurrHandler().sendMessage(msg);
    }

    public static void sendMessage(int what, Object obj) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public static void sendMessage(int what, int arg1, int arg2, Object obj) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }

    public static void sendEmptyMessage(int what) {
        getCurrHandler().sendEmptyMessage(what);
    }

    public static void sendEmptyMessage(int what, long delayMillis) {
        getCurrHandler().sendEmptyMessageDelayed(what, delayMillis);
    }

    public static void sendMessage(int what, Object obj, long delayMillis) {
        Handler handler = getCurrHandler();
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    public static void sendMessageDelay(Message msg, long delayMillis) {
        getCurrHandler().sendMessageDelayed(msg, delayMillis);
    }

    public static void removeMessage(int what) {
        // Only removes messages from the handler that is current now; messages queued on another
        // screen's handler stay there.
        getCurrHandler().removeMessages(what);
    }

    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, otherwise the
            // platform throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    /** Pauses image loading while a list flings, then passes every event on to listener. */
    public static void setPauseOnScrollListener(final AbsListView view, final AbsListView.OnScrollListener listener) {
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                try {
                    // Only a fling pauses image requests; idle or touch scrolling resumes them.
                    // Glide errors, for example on a destroyed activity's context, are caught so
                    // the wrapped listener still gets the event.
                    if (scrollState == SCROLL_STATE_FLING) {
                        Glide.with(v.getContext()).pauseRequests();
                    } else {
                        Glide.with(v.getContext()).resumeRequests();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // listener is optional; with null, only the image pause and resume happen.
                if (listener != null) {
                    listener.onScrollStateChanged(v, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once, synchronously; from any other thread it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    // ---- toasts ----

    public static void showToast(final String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(final String msg, final int duration) {
        // An empty message, or no context, shows nothing.
        if (TextUtils.isEmpty(msg) || getAppContext() == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                // Built on the application context, so a toast can show even with no current
                // activity.
                sToast = Toast.makeText(getAppContext(), msg, duration);
                sToast.show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    // ---- progress dialog ----

    public static void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    public static void showProgressDialog(String msg, OnCancelListener listener) {
        showProgressDialog(msg, listener, null);
    }

    public static void showProgressDialog(Context context, String msg, OnCancelListener listener) {
        showProgressDialog(context, msg, listener, null);
    }

    public static void showProgressDialog(String msg, OnCancelListener listener, Object tag) {
        // Uses the current activity; when it is null, the instanceof check below returns without
        // showing anything.
        showProgressDialog(getCurrActivity(), msg, listener, tag);
    }

    /** One progress dialog at a time; cancelling it hands tag to listener. */
    public static void showProgressDialog(final Context context, final String msg,
                                          final OnCancelListener listener, final Object tag) {
        // A dialog needs a live Activity window, so a null context, a non-activity context or a
        // finishing activity shows nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is dismissed first, which keeps at most one progress dialog
                // in sProgressDialog.
                dismissProgress();
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(msg);
                // Without a listener the user cannot dismiss it with back, so it stays until
                // hideProgressDialog or the next showProgressDialog.
                dialog.setCancelable(listener != null);
                dialog.setCanceledOnTouchOutside(false);
                if (listener != null) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            listener.onCancel(tag);
                        }
                    });
                }
                // Stored before show, and reset to null if show throws, so isProgressDialogShowing
                // does not report a dialog that never appeared.
                sProgressDialog = dialog;
                try {
                    dialog.show();
                } catch (Throwable e) {
                    sProgressDialog = null;
                }
            }
        });
    }

    public static boolean isProgressDialogShowing() {
        // false when there is no dialog or it is no longer on screen.
        return sProgressDialog != null && sProgressDialog.isShowing();
    }

    public static void hideProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    private static void dismissProgress() {
        if (sProgressDialog != null) {
            try {
                // An error from dismiss, for example when the window is already gone, is only
                // printed, and the field is cleared either way.
                sProgressDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            sProgressDialog = null;
        }
    }

    // ---- alert dialogs ----

    public static void showDialog(String title, String msg, int buttonsRes, IDefaultFooterListener listener, Object tag) {
        // The dialog is always cancelable from here.
        showDialog_custom(title, msg, buttonsRes, listener, true, tag);
    }

    /**
     * buttonsRes names a string array: item 0 is the cancel button (event 12), item 1 the
     * confirm button (event 11) and an optional item 2 a third choice (event 13). Dismissing
     * without a button gives event 1. Every event carries tag.
     */
    public static void showDialog_custom(final String title, final String msg, final int buttonsRes,
                                         final IDefaultFooterListener listener, final boolean cancelable,
                                         final Object tag) {
        final Activity activity = getCurrActivity();
        // The check runs on the calling thread, and the activity is captured, so the dialog stays
        // with this screen even if the current activity changes before the runnable runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A resource id of 0 gives no buttons. A two-item array gives cancel and confirm;
                // extra items after the third are ignored.
                String[] buttons = buttonsRes != 0 ? getResources().getStringArray(buttonsRes) : new String[0];
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(cancelable);
                if (buttons.length > 0) {
                    builder.setNegativeButton(buttons[0], footer(listener, EVENT_BUTTON_NEGATIVE, tag));
                }
                if (buttons.length > 1) {
                    builder.setPositiveButton(buttons[1], footer(listener, EVENT_BUTTON_POSITIVE, tag));
                }
                if (buttons.length > 2) {
                    builder.setNeutralButton(buttons[2], footer(listener, EVENT_BUTTON_NEUTRAL, tag));
                }
                // Fires only on a cancel, such as back or a touch outside when cancelable; a
                // button press dismisses the dialog without cancelling it, so it does not also
                // report event 1.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onEvent(EVENT_DISMISS, tag);
                        }
                    }
                });
                try {
                    // A failed show, for example on a window that is already gone, is only
                    // printed, and the listener receives no event.
                    builder.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A dialog with a single confirm button (event 11). */
    public static void showDialog_OK_new(final String title, final String msg,
                                         final IDefaultFooterListener listener, final boolean cancelable) {
        final Activity activity = getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(cancelable)
                        .setPositiveButton(android.R.string.ok, footer(listener, EVENT_BUTTON_POSITIVE, null))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null) {
                                    listener.onEvent(EVENT_DISMISS, null);
                                }
                            }
                        });
                try {
                    builder.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static DialogInterface.OnClickListener footer(final IDefaultFooterListener listener,
                                                          final int event, final Object tag) {
        // The shared click wrapper for all dialog buttons; a null listener makes each button just
        // close the dialog.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onEvent(event, tag);
                }
            }
        };
    }
}
