package com.kwad.sdk.api;

import android.content.Context;

/**
 * Stand-in for the Kuaishou ad SDK, which is not available here: init does nothing and there is no
 * load manager, so no ads are served.
 */
public class KsAdSDK {

    public static void init(Context context, SdkConfig config) {
    }

    /**
     * Null: the SDK is not available.
     */
    public static KsLoadManager getLoadManager() {
        return null;
    }

    public static String getSDKVersion() {
        return "0";
    }
}
