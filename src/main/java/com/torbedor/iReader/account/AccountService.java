package com.torbedor.iReader.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.iReader.account.Login.ui.AuthorActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Authorizes another app with the iReader account: requestAuth opens AuthorActivity and waits
 * (off the main thread) until it reports through authLock/authResult; granted tokens are kept by
 * app id.
 */
public class AccountService extends Service {

    public static final Object authLock = new Object();
    public static boolean authResult;
    public static final Map<String, AuthToken> authTokens = new HashMap<>();

    /**
     * Blocks until the user has answered on AuthorActivity. Returns the token, or null when the
     * authorization was refused or failed.
     */
    public static AuthToken requestAuth(Context context, String appId, String packageName, String packageSign, int authFlag) {
        Intent intent = new Intent(context, AuthorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AuthorActivity.EXTRA_APP_ID, appId);
        intent.putExtra(AuthorActivity.EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(AuthorActivity.EXTRA_PACKAGE_SIGN, packageSign);
        intent.putExtra(AuthorActivity.EXTRA_AUTH_FLAG, authFlag);
        synchronized (authLock) {
            authResult = false;
            authTokens.remove(appId);
            context.startActivity(intent);
            try {
                authLock.wait();
            } catch (InterruptedException e) {
                return null;
            }
            return authResult ? authTokens.get(appId) : null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
