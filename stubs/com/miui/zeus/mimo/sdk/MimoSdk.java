package com.miui.zeus.mimo.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi Mimo ad SDK, which is not available here: init always reports failure. */
public class MimoSdk {

    public interface InitCallback {
        void success();

        void fail(int errCode, String errMsg);
    }

    public static void init(Context context, MimoCustomController controller, InitCallback callback) {
        if (callback != null) {
            callback.fail(-1, "Mimo SDK not available");
        }
    }

    public static void setDebugOn(boolean debug) {
    }
}
