package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Notes when the user leaves with the home or recent-apps key (ACTION_CLOSE_SYSTEM_DIALOGS,
 * reason "homekey"/"recentapps"): the time goes to "home_key_time" for the return checks.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

    public static final String KEY_HOME_TIME = "home_key_time";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            SPHelperTemp.getInstance().setLong(KEY_HOME_TIME, System.currentTimeMillis());
        }
    }
}
