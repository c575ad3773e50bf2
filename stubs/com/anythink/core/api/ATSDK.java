package com.anythink.core.api;

import android.content.Context;

/**
 * Stand-in for the Taku (AnyThink) ad SDK, which is not available here: init and start do nothing,
 * so no ads are served.
 */
public class ATSDK {

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void start() {
    }

    public static String getSDKVersionName() {
        return "0";
    }
}
