package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

/**
 * Stand-in for the OPPO (Heytap) push SDK, which is not available here: push counts as supported
 * only on OPPO, OnePlus and realme devices, where register hands back a local token; everywhere
 * else it is unsupported. The other calls do nothing.
 */
public class HeytapPushManager {
    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme");
    }

    public static boolean isSupportPush(Context context) {
        return isSupportPush();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        if (callback == null) {
            return;
        }
        if (isSupportPush()) {
            callback.onRegister(0, "local-" + UUID.randomUUID(), null, null);
        } else {
            callback.onRegister(-1, null, null, null);
        }
    }

    public static void getPushStatus() {
        if (sCallback != null) {
            sCallback.onGetPushStatus(0, 0);
        }
    }

    public static void requestNotificationPermission() {
    }

    public static void resumePush() {
    }

    public static void pausePush() {
    }
}
