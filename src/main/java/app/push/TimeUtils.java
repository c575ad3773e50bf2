/*
 * Calendar and date-formatting helpers that use the device's default time zone and locale.
 */
package app.push;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {

    /**
     * Returns 0 to 23 for the given epoch milliseconds.
     */
    public static int getHourOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String formatNow() {
        // Formats the current moment as month-day, then 24-hour hours:minutes, using a new
        // formatter on each call.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }
}
