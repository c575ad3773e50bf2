package readtime;

import android.os.SystemClock;

/**
 * Time since reading last (re)started, for the rest reminder.
 */
public class ReadTimer {

    private static long sStartTime = SystemClock.elapsedRealtime();

    public static void restart() {
        sStartTime = SystemClock.elapsedRealtime();
    }

    public static long getElapsed() {
        return SystemClock.elapsedRealtime() - sStartTime;
    }
}
