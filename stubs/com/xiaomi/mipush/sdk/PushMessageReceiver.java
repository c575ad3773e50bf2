package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK's receiver, which is not available here: it turns the
 * broadcasts that the MiPushClient stand-in sends into command results.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        MiPushCommandMessage message = new MiPushCommandMessage(
                intent.getStringExtra(MiPushClient.EXTRA_COMMAND),
                intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, -1),
                intent.getStringExtra(MiPushClient.EXTRA_ARGUMENT));
        onReceiveRegisterResult(context, message);
        onCommandResult(context, message);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
