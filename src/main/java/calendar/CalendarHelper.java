package calendar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Calendar reminders.
 */
public class CalendarHelper {

    /** Reminders are on by default only when the app may already write the calendar. */
    public static boolean isEnabledByDefault(Context context) {
        return context != null
                && context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }
}
