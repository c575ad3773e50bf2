package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;

/** Stand-in for the JD ad SDK, which is not available here: init always reports failure, so no JD ad is requested. */
public class JADYunSdk {

    public static void syncInit(Context context, JADYunSdkConfig config, JADInitCallback callback) {
        if (callback != null) {
            callback.onInitFailure(-1, "JD ad SDK not available");
        }
    }
}
