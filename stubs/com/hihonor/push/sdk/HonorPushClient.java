package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the Honor push SDK, which is not available here: supported only on Honor devices,
 * where getPushToken hands back a local token; the notification switches succeed at once.
 */
public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return maker.contains("honor");
    }

    public void init(Context context, boolean autoInitToken) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback == null) {
            return;
        }
        if (checkSupportHonorPush(null)) {
            callback.onSuccess("local-" + UUID.randomUUID());
        } else {
            callback.onFailure(8001002, "Honor push not available");
        }
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
