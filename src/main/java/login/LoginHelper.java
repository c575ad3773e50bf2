/*
 * Gates an action behind sign-in. A single static receiver slot holds the follow-up of the latest
 * request and is registered on the application context before the login screen starts. The
 * four-argument login does all the work, and the other entry points pass nulls for what they omit.
 * The receiver removes itself on the first broadcast it takes, so a request's follow-up runs at
 * most once.
 */
package login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;

/**
 * 登录入口：已登录时直接执行后续操作，否则打开登录页，
 * 等登录页结束时的 "action_login" 广播（isLogin）再执行成功或失败的操作。
 */
public class LoginHelper {

    public static final String ACTION_LOGIN = "action_login";

    private static BroadcastReceiver sPending;

    public static void login(Activity activity, Bundle extras, Runnable success, Runnable fail) {
        if (Account.getInstance().isLoggedIn()) {
            if (success != null) {
                success.run();
            }
            return;
        }
        // The context falls back from the given activity to the current activity, then to the app
        // context; with none of them, neither callback runs and no screen opens.
        Context from = activity != null ? activity : APP.getCurrActivity();
        if (from == null) {
            from = APP.getAppContext();
        }
        if (from == null) {
            return;
        }
        // The receiver is in place before startActivity, so the login screen's result broadcast
        // cannot arrive before anyone listens.
        waitForResult(success, fail);
        Intent intent = new Intent(from, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A non-activity context can only start an activity in a new task.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    public static void login(Activity activity, Bundle extras, Runnable success) {
        login(activity, extras, success, null);
    }

    public static void login(Activity activity, Runnable success) {
        login(activity, null, success, null);
    }

    /**
     * With no callbacks, waitForResult registers nothing, but it still drops the follow-up of any
     * earlier pending request.
     */
    public static void startLogin(Activity activity) {
        login(activity, null, null, null);
    }

    /** 已登录时执行 action，否则登录成功后执行 */
    public static void checkLogin(Activity activity, Runnable action) {
        login(activity, null, action, null);
    }

    public static void loginThen(Activity activity, Runnable action) {
        login(activity, null, action, null);
    }

    public static void runAfterLogin(Activity activity, Runnable action) {
        login(activity, null, action, null);
    }

    /** 只保留最近一次登录请求的后续操作 */
    private static synchronized void waitForResult(final Runnable success, final Runnable fail) {
        final Context app = APP.getAppContext();
        if (app == null) {
            return;
        }
        // A newer request replaces the older one: the earlier receiver is unregistered, so that
        // caller's success and fail never run.
        if (sPending != null) {
            unregister(app);
        }
        if (success == null && fail == null) {
            return;
        }
        sPending = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (LoginHelper.class) {
                    // A receiver that was already replaced ignores a broadcast delivered to it
                    // late; the check and removal share the same class lock as waitForResult.
                    if (sPending != this) {
                        return;
                    }
                    unregister(app);
                }
                // A broadcast without the isLogin extra counts as failure; the chosen follow-up
                // runs outside the lock.
                Runnable next = intent.getBooleanExtra("isLogin", false) ? success : fail;
                if (next != null) {
                    next.run();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_LOGIN);
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(sPending, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(sPending, filter);
        }
    }

    private static void unregister(Context app) {
        // An already unregistered receiver throws here; the exception is ignored and the slot is
        // cleared either way.
        try {
            app.unregisterReceiver(sPending);
        } catch (Exception e) {
            // already gone
        }
        sPending = null;
    }
}
