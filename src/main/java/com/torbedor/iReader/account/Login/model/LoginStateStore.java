/*
 * Stores one int under "state" in a private SharedPreferences file named "login_state". Every call
 * fetches the preferences again through the app context.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** The login state of the device: 1 logged in, 0 logged out. */
public class LoginStateStore {

    private static final String PREFS = "login_state";
    private static final String KEY_STATE = "state";

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setLoginState(int state) {
        // apply() writes asynchronously, but a read right after this in the same process already
        // sees the new value.
        prefs().edit().putInt(KEY_STATE, state).apply();
    }

    public static int getLoginState() {
        // Falls back to 0 when nothing was ever stored, so a fresh install reads as logged out.
        return prefs().getInt(KEY_STATE, 0);
    }

    public static boolean isLoggedIn() {
        return getLoginState() == 1;
    }
}
