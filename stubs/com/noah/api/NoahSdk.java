package com.noah.api;

import android.content.Context;

/** Stand-in for the Noah ad SDK, which is not available here: init does nothing and no ad is served. */
public class NoahSdk {

    public static void init(Context context, NoahSdkConfig sdkConfig, GlobalConfig globalConfig) {
    }
}
