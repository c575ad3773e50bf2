package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for the Umeng common SDK, which is not available here: init calls are accepted and do nothing. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
