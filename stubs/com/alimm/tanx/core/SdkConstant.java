package com.alimm.tanx.core;

/**
 * Stand-in for the Tanx (Alimama) ad SDK, which is not available here: version only.
 */
public class SdkConstant {

    public static String getSdkVersion() {
        return "0";
    }
}
