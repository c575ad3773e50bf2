package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/**
 * Receives the server's in-app notices (action package + "nocket_notify", extra "msg") and shows
 * each new one as a toast; the last notice id is kept so a notice shows once.
 */
public class NocketBroadcastReceiver extends BroadcastReceiver {

    public static final String KEY_LAST_ID = "nocket_last_id";
    private static boolean sInitialized;

    /** Called once the main screen is up: notices are shown from then on. */
    public static void initialize() {
        sInitialized = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!sInitialized || intent == null) {
            return;
        }
        String id = intent.getStringExtra("id");
        String msg = intent.getStringExtra("msg");
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            if (id.equals(SPHelper.getInstance().getString(KEY_LAST_ID, ""))) {
                return;
            }
            SPHelper.getInstance().setString(KEY_LAST_ID, id);
        }
        APP.showToast(msg);
    }
}
