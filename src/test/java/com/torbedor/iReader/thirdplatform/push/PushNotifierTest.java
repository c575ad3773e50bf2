package com.torbedor.iReader.thirdplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.vellelor.iReader.ui.activity.ActivityUtil;

import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import app.push.NotificationChannels;
import bookshelf.adapter.DeepLinkHandler;
import server.BackendServer;

/**
 * A push message is shown as a notification in the activity channel, with its icon, big picture
 * and title color; tapping it opens the page its data names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // URL reads the address once per class loader: the backend runs where it points.
        if (System.getProperty(URL.PROPERTY_BASE_URL) == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(URL.PROPERTY_BASE_URL, "http://127.0.0.1:" + s.getLocalPort());
            }
        }
        BackendServer.reset();
        BackendServer.start(java.net.URI.create(URL.URL_BASE).getPort());
        base = URL.URL_BASE;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void aMessageIsShownAndItsTapOpensThePage() throws Exception {
        ActivityUtil.agreePrivacy();
        Application app = RuntimeEnvironment.getApplication();
        String page = base + "/page/welfare";
        String json = "{\"id\":\"p1\",\"title\":\"New chapter\",\"content\":\"Chapter 12 is out\",\"action\":\"2\","
                + "\"data\":\"{\\\"url\\\":\\\"" + page + "\\\"}\",\"icon\":\"" + base + "/api/book/cover?bid=1\","
                + "\"style\":\"5\",\"styleData\":{\"tfc\":\"#FF0000\",\"cfc\":\"#00FF00\",\"bc\":\"#0000FF\","
                + "\"info\":[{\"index\":0,\"type\":2,\"img\":\"" + base + "/api/book/cover?bid=2\"}]},\"type\":\"noticebar\"}";

        PushNotifier.show(app, json, "xiaomi");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(NotificationChannels.CHANNEL_ID_ACTIVITY, n.getChannelId());
        assertEquals("New chapter", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull("the icon is shown large", n.getLargeIcon());
        assertEquals(Color.RED, n.color);

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("djthreepush://xiaomi", tap.getDataString());
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkHandler.handle(shelf, tap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens a screen", opened);
        assertTrue(String.valueOf(opened.getExtras()).contains(page));
    }
}
