/*
 * Reports whether notifications are enabled, with both checks delegating to
 * NotificationStatusUtil. It also opens the system settings page where the user can change that.
 */
package notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.torbedor.iReader.tools.NotificationStatusUtil;

/**
 * Notification permission state and its settings page.
 */
public class NotificationUtil {

    public static boolean isEnabled(Context context) {
        return NotificationStatusUtil.isNotificationEnabled(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationStatusUtil.isNotificationEnabled(context);
    }

    /** Opens the app's notification settings, or its details page on old systems. */
    public static void gotoSetting(Context context) {
        Intent intent;
        // From API 26, the notification settings page takes the package as an extra. Older systems
        // only offer the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
