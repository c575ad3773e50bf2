package com.ap.android.trunk.sdk.core.utils;

import android.util.Log;

/**
 * Log output of the SDK. Verbose and info lines are written only in debug mode, which is on when
 * the "APSDK" log tag is enabled for DEBUG (adb shell setprop log.tag.APSDK DEBUG); warnings and
 * errors always.
 */
public class LogUtils {

    private static final String PREFIX = "APSDK-";

    public static boolean isDebug() {
        return Log.isLoggable("APSDK", Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            Log.v(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(PREFIX + tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(msg), t);
    }
}
