/*
 * Starts LoginActivity and, when an after-login Runnable is given, registers a one-shot callback
 * with AccountNotifier that posts the Runnable to the main thread after the account changes. At
 * most one such callback is pending, held in sPendingCallback. Each new startLogin and each
 * clearPendingLogin unregisters the earlier callback, so its task is dropped.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.Login.ui.LoginActivity;

/**
 * Opens the login screen. An after-login task runs (after delayMillis) once the account really
 * changed.
 */
public class AccountHelper {

    private static IAccountChangeCallback sPendingCallback;

    public static void startLogin(Activity activity, Bundle extras, Runnable afterLogin) {
        startLogin(activity, extras, afterLogin, 0);
    }

    public static void startLogin(Activity activity, Bundle extras, final Runnable afterLogin, final long delayMillis) {
        if (activity == null) {
            return;
        }
        clearPendingLogin();
        if (afterLogin != null) {
            sPendingCallback = new IAccountChangeCallback() {
                @Override
                public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
                    return false;
                }

                @Override
                public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                    // Unregisters itself before doing anything else so the task runs at most once,
                    // even if more account changes follow.
                    AccountNotifier.getInstance().unregister(this);
                    // Compared by identity because a newer startLogin may already have put a
                    // different callback here, which must stay pending.
                    if (sPendingCallback == this) {
                        sPendingCallback = null;
                    }
                    // Negative delays are clamped, so a delayMillis of -500 posts with no delay.
                    new Handler(Looper.getMainLooper()).postDelayed(afterLogin, Math.max(0, delayMillis));
                    return false;
                }
            };
            AccountNotifier.getInstance().register(sPendingCallback);
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** The login screen closed: an after-login task that has not run is dropped. */
    public static void clearPendingLogin() {
        if (sPendingCallback != null) {
            AccountNotifier.getInstance().unregister(sPendingCallback);
            sPendingCallback = null;
        }
    }
}
