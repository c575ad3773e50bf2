package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu Mobads SDK, which is not available here: version only.
 */
public class AdSettings {

    public static String getSDKVersion() {
        return "0";
    }
}
