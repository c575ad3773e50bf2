/*
 * Each test starts a fresh test backend and builds a push payload whose icon and page URLs point
 * at that backend's base. The payload is handed to one of two entry points: the pass-through
 * receiver or the custom-message handler from PushMessageHandlerProvider. The test then polls the
 * notification manager until exactly one notification appears and checks its channel, text, style,
 * icon and color. The cold-start test replays the tap's saved intent through WelcomeActivity and
 * the shelf, and looks for the page URL in the next screen that is started.
 */
package com.torbedor.iReader.thirdplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.umeng.message.entity.UMessage;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.xiaomi.mipush.sdk.MiPushMessage;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.thirdplatform.push.service.SubMIMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.push.NotificationChannels;
import server.BackendServer;
import server.TestBackend;

/**
 * A push message that a vendor's service hands to the app is shown as a notification in the
 * activity channel, with its icon, big picture and title color, or without an icon that fails to
 * load; tapping it at a cold start opens the page its data names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    /**
     * Read in each setUp after startFresh, so the URLs in the messages use the base in effect for
     * that test.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        TestBackend.startFresh();
        base = URL.URL_BASE;
    }

    @After
    public void tearDown() {
        // Stops the backend after each test so the next setUp starts clean.
        BackendServer.stop();
    }

    private static String message(String id, String icon, String page) {
        // Returns the JSON object without its closing brace, so callers either add "}" or append
        // more fields first. The data field is itself a JSON string, which is why its quotes are
        // escaped; with an empty icon, message("p3", "", page) + "}" is a complete object.
        return "{\"id\":\"" + id + "\",\"title\":\"New chapter\",\"content\":\"Chapter 12 is out\",\"action\":\"2\","
                + "\"data\":\"{\\\"url\\\":\\\"" + page + "\\\"}\",\"icon\":\"" + icon + "\"";
    }

    private static Notification awaitNotification() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs up to 300 rounds. Each round advances the looper clock by 50ms and also sleeps 50ms
        // of real time, so threads other than the main looper can make progress.
        for (int i = 0; i < 300 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Exactly one notification must exist, so a duplicate post fails here.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static Intent awaitStarted() throws Exception {
        Intent next = null;
        // Runs up to 100 rounds. Each getNextStartedActivity call removes the intent it returns,
        // so two calls in a row yield successive screens.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("a screen is started", next);
        return next;
    }

    @Test
    public void aXiaomiMessageIsShownAsANotification() throws Exception {
        // Appends a style and its style data, with three colors and one image entry, before
        // closing the object; the red that the test asserts for the notification color matches the
        // first of these colors.
        String json = message("p1", base + "/api/book/cover?bid=1", base + "/page/welfare")
                + ",\"style\":\"5\",\"styleData\":{\"tfc\":\"#FF0000\",\"cfc\":\"#00FF00\",\"bc\":\"#0000FF\","
                + "\"info\":[{\"index\":0,\"type\":2,\"img\":\"" + base + "/api/book/cover?bid=2\"}]},\"type\":\"noticebar\"}";

        // as Xiaomi's push service hands a message to the app's receiver
        new SubMIMessageReceiver().onReceivePassThroughMessage(RuntimeEnvironment.getApplication(), new MiPushMessage(json));
        Notification n = awaitNotification();
        assertEquals(NotificationChannels.CHANNEL_ID_ACTIVITY, n.getChannelId());
        assertEquals("New chapter", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The image entry in the style data makes the notification use the big-picture template.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull("the icon is shown large", n.getLargeIcon());
        assertEquals(Color.RED, n.color);
        assertEquals("djthreepush://xiaomi", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void anUmengMessageWhoseIconIsMissingIsShownWithoutIt() throws Exception {
        UMessage msg = new UMessage();
        // Points the icon at a path the test expects not to load; the notification must still be
        // shown, with no large icon.
        msg.custom = message("p2", base + "/icons/missing.png", base + "/page/welfare") + "}";

        // as Umeng's push service hands a message to the handler that the app installs
        PushMessageHandlerProvider.getMessageHandler().dealWithCustomMessage(RuntimeEnvironment.getApplication(), msg);
        Notification n = awaitNotification();
        assertEquals("Chapter 12 is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull("no icon", n.getLargeIcon());
    }

    @Test
    public void aTapAtAColdStartOpensThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An earlier start: consent, then the shelf.
        Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.launchAndAgree()).setup().pause().stop().destroy();
        // Drops the screens started by that earlier launch so that awaitStarted only sees the ones
        // the tap causes.
        shadowOf(app).clearNextStartedActivities();

        String page = base + "/page/welfare";
        new SubMIMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage(message("p3", "", page) + "}"));
        Intent tap = shadowOf(awaitNotification().contentIntent).getSavedIntent();
        // Replays the tap's saved intent into WelcomeActivity, as a cold start would.
        Robolectric.buildActivity(WelcomeActivity.class, tap).setup();
        Robolectric.buildActivity(ActivityBookShelf.class, awaitStarted()).setup();
        // Looks for the page URL in the string form of the extras; if there are no extras, the
        // string is "null" and the check fails.
        assertTrue("the tap opens its page", String.valueOf(awaitStarted().getExtras()).contains(page));
    }
}
