/*
 * Exposes the notification-enabled check for a context by delegating to
 * NotificationUtil.isNotificationEnabled.
 */
package notification;

import android.content.Context;

/**
 * Same as NotificationUtil's state check.
 */
public class NotificationHelper {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationUtil.isNotificationEnabled(context);
    }
}
