/*
 * Uses the DownloadNotificationManager singleton with its static enabled switch and its
 * per-package notificationIds map. The map is cleared first because the instance outlives a single
 * test. The id for a package is read from that map after its first posted notification and is then
 * used to fetch the posted Notification from Robolectric's NotificationManager shadow. Comparing
 * Notification objects by identity shows whether a call replaced the posted one.
 */
package com.evrovan.feedads.api.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The download notification: off unless the SDK was set to show it; one notification per app,
 * progress refreshed at most once a second while other states always go through; the finished one
 * is tappable; cancelling removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationManagerTest {

    @Test
    public void throttlesProgressAndCancels() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadNotificationManager dn = DownloadNotificationManager.getInstance();
        dn.notificationIds.clear();

        DownloadNotificationManager.enabled = false;
        dn.showDownloadNotification(app, "com.example.a", "A", "0.00MB/1.00MB", DownloadNotificationManager.STATE_PROGRESS, 0, true);
        // With the switch off, even a progress call posts nothing.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        DownloadNotificationManager.enabled = true;
        dn.showDownloadNotification(app, "com.example.a", "A", "0.10MB/1.00MB", DownloadNotificationManager.STATE_PROGRESS, 10, true);
        int id = dn.notificationIds.get("com.example.a");
        Notification first = shadowOf(nm).getNotification(id);
        dn.showDownloadNotification(app, "com.example.a", "A", "0.20MB/1.00MB", DownloadNotificationManager.STATE_PROGRESS, 20, true);
        assertTrue("a progress update within a second is dropped", first == shadowOf(nm).getNotification(id));
        // Moving the looper clock 1.1 s passes the one-second window, so the 30% update replaces
        // the posted notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        dn.showDownloadNotification(app, "com.example.a", "A", "0.30MB/1.00MB", DownloadNotificationManager.STATE_PROGRESS, 30, true);
        assertTrue(first != shadowOf(nm).getNotification(id));

        dn.showDownloadNotification(app, "com.example.a", "A", "1.00MB  下载完成，点击安装。", DownloadNotificationManager.STATE_FINISHED, 100, true);
        // Still one notification, because the finished state reuses the package's id instead of
        // adding another.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue("the finished one opens the install", shadowOf(nm).getNotification(id).contentIntent != null);

        dn.cancelNotification(app, "com.example.a");
        assertNull(shadowOf(nm).getNotification(id));
        // Turns the static switch back off so later tests do not start with it on.
        DownloadNotificationManager.enabled = false;
    }
}
