package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the CSJ (pangle) SDK entry, which is not available here: init always fails with
 * "not available" and the manager loads no ads.
 */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager() {
    };

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.fail(-1, "CSJ SDK not available");
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
