package com.bytedance.hume.readapk;

import android.content.Context;

/** Stand-in for the ByteDance Hume channel reader, which is not available here: no channel is found in the APK. */
public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
