/*
 * Reads a small text book aloud through the native engine and the TTS manager, then checks the
 * foreground notification that TTSService shows. The test picks the show intent out of the
 * started-services queue, starts the service with it, and inspects the channel, the title, the
 * play icon and whether the controls fit in the expanded and collapsed layouts. It then clicks
 * play to pause. The update intent the controller sends is delivered to the same service instance,
 * and the test checks the rebuilt icon before clicking again to resume.
 */
package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Tts.TTSService;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.push.NotificationChannels;
import app.tts.TtsManager;

/**
 * The listening notification: reading aloud shows it in the audio channel with the book and
 * chapter and the play/pause, previous and next buttons; the play button reaches the reader's
 * listening controller, and its icon follows the play state the controller reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AudioNotificationServiceBaseTest {

    /**
     * Reads the resource id that the play button's drawable was created from, through
     * Robolectric's shadow, so the test can compare it with the pause and play drawable ids.
     */
    private static int playIcon(View controls) {
        ImageView play = controls.findViewById(R.id.btn_notification_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    /** Whether the view with id lies, with a size, inside the notification laid out on a phone at heightDp. */
    private static boolean shown(android.widget.RemoteViews views, int id, int heightDp) {
        Application app = RuntimeEnvironment.getApplication();
        float dp = app.getResources().getDisplayMetrics().density;
        // Inflates the remote views into a fresh parent and lays them out at exactly 328dp wide
        // and heightDp tall, converted to pixels by the display density; at a density of 2.0 and
        // 256dp, that is 656 by 512 pixels.
        View root = views.apply(app, new FrameLayout(app));
        root.measure(View.MeasureSpec.makeMeasureSpec((int) (328 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightDp * dp), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        View v = root.findViewById(id);
        int[] at = new int[2];
        // Adds up the left and top offsets of each ancestor up to the root, giving the view's
        // position relative to the root.
        for (View p = v; p != root; p = (View) p.getParent()) {
            at[0] += p.getLeft();
            at[1] += p.getTop();
        }
        // Passes only when the view has a nonzero size and its right and bottom edges fall within
        // the root's bounds.
        return v.getWidth() > 0 && v.getHeight() > 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight();
    }

    @Test
    public void theControlsShowAndAnswerPlayAndPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File txt = new File(app.getCacheDir(), "listen.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // Writes a short UTF-8 text so the engine has a real file to open.
            out.write("第一章 开始\n春眠不觉晓。\n处处闻啼鸟。\n夜来风雨声。\n花落知多少。\n".getBytes(StandardCharsets.UTF_8));
        }
        core engine = new core();
        // The test treats 0 from openBook as a successful open.
        assertEquals(0, engine.openBook(txt.getPath(), null));
        BookItem book = new BookItem();
        book.mName = "listen";
        book.mFile = txt.getPath();
        TtsManager tts = new TtsManager(app, engine, () -> book);
        tts.saveGuideRead(true);
        tts.installPlugin(false);
        // Idling the main looper lets the posted work run before the state check; after these
        // setup calls, the manager must report Play.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tts.isStatus(TTSStatus.Play));

        // Each call removes one intent from the queue, and other service starts can come before
        // the show intent, so the loop drains them; it ends with null if no show intent was sent.
        Intent show = shadowOf(app).getNextStartedService();
        while (show != null && !TTSService.ACTION_SHOW.equals(show.getAction())) {
            show = shadowOf(app).getNextStartedService();
        }
        assertNotNull(show);
        // Creates the service with the show intent and runs onStartCommand with start id 1.
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class, show).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("shown in the foreground", n);
        assertEquals(NotificationChannels.CHANNEL_ID_AUDIO, n.getChannelId());
        // Applies the expanded layout so its text and buttons can be read and clicked as real
        // views.
        View controls = n.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("listen", ((TextView) controls.findViewById(R.id.tex_notification_titile)).getText().toString());
        // While playing, the button shows the pause icon.
        assertEquals(R.drawable.img_tts_notification_pause, playIcon(controls));
        // The expanded layout is checked at 256dp tall and the collapsed one at 64dp.
        for (int id : new int[]{R.id.tex_notification_titile, R.id.btn_pre_play, R.id.btn_notification_play, R.id.btn_next_play}) {
            assertTrue("shown in the expanded notification", shown(n.bigContentView, id, 256));
        }
        assertTrue("the collapsed one shows the title and play", shown(n.contentView, R.id.tex_notification_titile, 64)
                && shown(n.contentView, R.id.btn_notification_play, 64));

        // The controller sends at most one update a second (later ones go to the reader's screen).
        Thread.sleep(1100);
        // Clicking the applied view reaches the listening controller, as the Pause assertion below
        // confirms.
        controls.findViewById(R.id.btn_notification_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the play button pauses", tts.isStatus(TTSStatus.Pause));
        // The queue is drained the same way to find the update intent among any other starts.
        Intent update = shadowOf(app).getNextStartedService();
        while (update != null && !TTSService.ACTION_UPDATE.equals(update.getAction())) {
            update = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the controller reports the pause", update);
        // Delivers the update to the same service instance with start id 2, so the last foreground
        // notification is the one rebuilt for the pause.
        service.withIntent(update).startCommand(0, 2);
        View paused = shadowOf(service.get()).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
        assertEquals("paused: the button offers play", R.drawable.img_tts_notification_play, playIcon(paused));

        // Clicks the button in the freshly applied paused view, not in the earlier one.
        paused.findViewById(R.id.btn_notification_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("and resumes", tts.isStatus(TTSStatus.Play));
    }
}
