package com.torbedor.iReader.tools;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.util.Log;

import com.torbedor.iReader.app.APP;

/**
 * App log, written through android.util.Log. Debug and info lines only in debuggable builds;
 * warnings always; errors in debuggable builds or once the error monitor is on.
 */
public class LOG {

    public static final String APM_SCREEN_TAG = "APM_SCREEN";
    public static final String DJ_APM_TAG = "DJ_APM";
    public static final String DJ_APM_INIT_SDK = "DJ_APM_INIT_SDK";
    public static final String DJ_APM_OPEN_VIP = "DJ_APM_OPEN_VIP";
    public static final String DJ_APM_TTS_DOWNLOAD = "DJ_APM_TTS_DOWNLOAD";
    public static final String DJ_CONTINUE_READ_POP = "DJ_CONTINUE_READ_POP";

    private static final String TAG = "iReader";
    private static final String APM_TAG = "APM";

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    /**
     * Boxed so that null means the flag has not been read yet.
     */
    private static Boolean sDebug;
    /**
     * volatile, so a switch made on one thread is seen by logging threads without locking.
     */
    private static volatile boolean sErrMonitor;
    private static long sLastTime;

    public static boolean isDebug() {
        if (sDebug == null) {
            try {
                sDebug = (APP.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Throwable e) {
                // A failure, such as a null app context, is not cached, so the flag is read again
                // on the next call.
                return false;
            }
        }
        return sDebug;
    }

    /** Errors are logged from now on in release builds too. */
    public static void enableErrMonitor() {
        sErrMonitor = true;
    }

    private static boolean errorOn() {
        return sErrMonitor || isDebug();
    }

    private static String text(Object msg) {
        return String.valueOf(msg);
    }

    public static void D(String tag, Object msg) {
        if (isDebug()) {
            Log.d(tag, text(msg));
        }
    }

    public static void I(String tag, Object msg) {
        if (isDebug()) {
            Log.i(tag, text(msg));
        }
    }

    public static void W(String tag, Object msg) {
        Log.w(tag, text(msg));
    }

    public static void E(String tag, Object msg) {
        if (errorOn()) {
            Log.e(tag, text(msg));
        }
    }

    public static void E(String tag, Object msg, Throwable t) {
        if (errorOn()) {
            Log.e(tag, text(msg), t);
        }
    }

    public static void e(Throwable t) {
        // A null throwable logs nothing.
        if (errorOn() && t != null) {
            Log.e(TAG, Log.getStackTraceString(t));
        }
    }

    public static void e(String msg) {
        if (errorOn()) {
            Log.e(TAG, text(msg));
        }
    }

    public static void e(String msg, Throwable t) {
        if (errorOn()) {
            Log.e(TAG, text(msg), t);
        }
    }

    /** Performance (APM) lines go under the APM tag with their own tag in front. */
    public static void APM_D(String tag, Object msg) {
        // For example, APM_D("DJ_APM", "init") writes "DJ_APM init" under the tag APM, and only in
        // debuggable builds, since it goes through D.
        D(APM_TAG, tag + " " + text(msg));
    }

    public static void APM_I(String tag, Object msg) {
        I(APM_TAG, tag + " " + text(msg));
    }

    public static void APM_E(String tag, Object msg) {
        E(APM_TAG, tag + " " + text(msg));
    }

    /** Logs the time since the previous mark. */
    public static synchronized void time(String mark) {
        // elapsedRealtime does not move with wall-clock changes, so the intervals are not skewed
        // by the user setting the time.
        long now = SystemClock.elapsedRealtime();
        // The first mark logs +0ms because there is no earlier time; marks at 1000 and 1250 ms of
        // elapsed realtime log +0ms and then +250ms.
        long spent = sLastTime == 0 ? 0 : now - sLastTime;
        sLastTime = now;
        D("LOG_TIME", mark + " +" + spent + "ms");
    }

    /** Lines of another logger, written here at the given level. */
    public static void monitorLog(String tag, String text, LEVEL level) {
        // A null level would throw in the switch, hence the early return.
        if (level == null) {
            return;
        }
        switch (level) {
            case VERBOSE:
                // VERBOSE has no helper of its own, so it applies the debuggable check here.
                if (isDebug()) {
                    Log.v(tag, text(text));
                }
                break;
            case DEBUG:
                D(tag, text);
                break;
            case INFO:
                I(tag, text);
                break;
            case WARN:
                W(tag, text);
                break;
            // ERROR lands here, and so would any constant added to LEVEL later.
            default:
                E(tag, text);
                break;
        }
    }
}
