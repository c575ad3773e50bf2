package com.qq.e.comm.managers.status;

/**
 * Stand-in for the Tencent GDT ad SDK, which is not available here: version only.
 */
public class SDKStatus {

    public static String getIntegrationSDKVersion() {
        return "0";
    }
}
