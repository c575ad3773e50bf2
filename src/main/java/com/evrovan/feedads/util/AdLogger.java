/*
 * Writes the SDK's log under the tag FeedAds. log, logException and printStackTrace write only
 * after setDebug(true), while logError, error and recordException write in any mode. debug is one
 * static flag, so setting it affects every caller in the process.
 */
package com.evrovan.feedads.util;

import android.util.Log;

/**
 * The SDK's log: messages only in debug mode, errors always.
 */
public class AdLogger {
    public static final String TAG = "FeedAds";
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        AdLogger.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void error(Throwable e) {
        logError(e);
    }

    public static void logException(Throwable e) {
        if (debug) {
            Log.w(TAG, String.valueOf(e), e);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (debug && e != null) {
            e.printStackTrace();
        }
    }

    /** Exceptions worth keeping in release builds too. */
    public static void recordException(Throwable e) {
        Log.w(TAG, String.valueOf(e));
    }
}
