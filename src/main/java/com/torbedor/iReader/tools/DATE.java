package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on millisecond times, in the local time zone.
 */
public class DATE {

    private static final long ONE_MINUTE = 60 * 1000L;

    /** Now, in milliseconds. */
    public static long currDateLong() {
        return System.currentTimeMillis();
    }

    /** Now as the server sees it when known, else the phone's time. */
    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    /** 00:00:00.000 of the day of time. */
    public static long getDayBegin(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getDayBegin() {
        return getDayBegin(System.currentTimeMillis());
    }

    public static long getTodayStartTime() {
        return getDayBegin();
    }

    public static boolean isSameDayOfMillis(long time1, long time2) {
        return getDayBegin(time1) == getDayBegin(time2);
    }

    /** Calendar days from time2 to time1 (negative when time1 is earlier). */
    public static int getOffsetDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(getDayBegin(time1));
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(getDayBegin(time2));
        // Whole days, with DST shifts rounded away.
        return (int) Math.round((c1.getTimeInMillis() - c2.getTimeInMillis()) / (24.0 * 60 * ONE_MINUTE));
    }

    /** Whole minutes from time2 to time1. */
    public static int getOffsetMinutes(long time1, long time2) {
        return (int) ((time1 - time2) / ONE_MINUTE);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String getDateYMDHMS(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
