package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/**
 * Receives the message center's unread count (action package + "pull_msgcenter_num", extra
 * "num"), keeps it under "msg_center_num" and tells the current screen (message 910030).
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String KEY_NUM = "msg_center_num";
    public static final int MSG_CENTER_NUM = 910030;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int num = intent.getIntExtra("num", 0);
        SPHelper.getInstance().setInt(KEY_NUM, num);
        APP.sendMessage(MSG_CENTER_NUM, num, 0);
    }
}
