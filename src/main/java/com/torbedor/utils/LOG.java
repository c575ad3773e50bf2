/*
 * The five level methods all funnel into log with their LEVEL. enabled and monitor are plain
 * static fields, so init and setLogMonitor may be called at any time and take effect from the next
 * line.
 */
package com.torbedor.utils;

import android.util.Log;

/**
 * Log of the utils module. Lines show in logcat only when enabled; the monitor, if set, gets
 * every line.
 */
public class LOG {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public interface LogMonitor {
        void onLog(String tag, String text, LEVEL level);
    }

    private static boolean enabled;
    private static LogMonitor monitor;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void setLogMonitor(LogMonitor logMonitor) {
        monitor = logMonitor;
    }

    public static void V(String tag, String msg) {
        log(tag, msg, LEVEL.VERBOSE);
    }

    public static void D(String tag, String msg) {
        log(tag, msg, LEVEL.DEBUG);
    }

    public static void I(String tag, String msg) {
        log(tag, msg, LEVEL.INFO);
    }

    public static void W(String tag, String msg) {
        log(tag, msg, LEVEL.WARN);
    }

    public static void E(String tag, String msg) {
        log(tag, msg, LEVEL.ERROR);
    }

    private static void log(String tag, String msg, LEVEL level) {
        // String.valueOf turns a null message into the text "null", so neither logcat nor the
        // monitor is handed null.
        String text = String.valueOf(msg);
        if (enabled) {
            switch (level) {
                case VERBOSE: Log.v(tag, text); break;
                case DEBUG: Log.d(tag, text); break;
                case INFO: Log.i(tag, text); break;
                case WARN: Log.w(tag, text); break;
                // ERROR, and any level not listed above, goes to Log.e.
                default: Log.e(tag, text); break;
            }
        }
        // Read once into a local so that a setLogMonitor(null) between the null check and the call
        // cannot lead to a null dereference.
        LogMonitor m = monitor;
        if (m != null) {
            m.onLog(tag, text, level);
        }
    }
}
