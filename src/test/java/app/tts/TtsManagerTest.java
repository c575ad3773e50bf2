/*
 * Writes a small two-chapter text file, opens it with the native core engine and hands it to
 * TtsManager with a supplier of the book item, then drives playback only through the manager's
 * public calls. saveGuideRead(true) and installPlugin(false) come before playback, and the main
 * looper is idled so that posted start work runs. The first test also checks that a show request
 * reaches TTSService and that starting that service posts a notification. The second uses
 * Robolectric's looper clock to cross the one-minute stop timer and the two-hour rest pause.
 */
package app.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Tts.TTSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Listening: start, pause, resume, speed, voice, stop timer and stop through the stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

    @Test
    public void readsAloudPausesResumesAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File txt = new File(app.getCacheDir(), "listen.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("第一章 开始\n春眠不觉晓。\n处处闻啼鸟。\n第二章 后来\n夜来风雨声。\n".getBytes(StandardCharsets.UTF_8));
        }
        core engine = new core();
        // A return of 0 from openBook is taken as the book opening successfully.
        assertEquals(0, engine.openBook(txt.getPath(), null));
        final BookItem book = new BookItem();
        book.mName = "listen";
        book.mFile = txt.getPath();

        TtsManager tts = new TtsManager(app, engine, () -> book);
        tts.saveGuideRead(true);
        tts.installPlugin(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tts.isStatus(TTSStatus.Play));
        assertEquals("local_default", tts.getLocalIds()[0]);

        // Other services may be started before the show request, so the queue is drained until the
        // intent with ACTION_SHOW turns up. If none does, the loop ends with null.
        Intent shown = shadowOf(app).getNextStartedService();
        while (shown != null && !TTSService.ACTION_SHOW.equals(shown.getAction())) {
            shown = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the audio notification is asked for", shown);
        assertEquals(TTSService.class.getName(), shown.getComponent().getClassName());
        assertEquals("listen", shown.getStringExtra("title"));
        // Robolectric does not run a started service by itself. Building it from the captured
        // intent and calling startCommand is what lets it post the notification.
        Robolectric.buildService(TTSService.class, shown).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse("the audio notification shows", shadowOf(nm).getAllNotifications().isEmpty());

        // Three seconds of looper time let playback move on before it is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tts.pausePlay();
        assertTrue(tts.isStatus(TTSStatus.Pause));
        tts.resumePlay();
        assertTrue(tts.isStatus(TTSStatus.Play));
        tts.setSpeedOption(80);
        tts.setVoiceOption("online_default");
        tts.setRemindMinutes(30);
        // The stop timer reads back its full 30 minutes at once. After stopPlay, the manager has
        // no player and the timer reads 0.
        assertEquals(30, tts.getRemainMinutes());
        assertTrue(tts.isActive());

        tts.stopPlay(BID.TTSStopBy.dlg, true);
        assertFalse(tts.hasPlayer());
        assertEquals(0, tts.getRemainMinutes());
    }

    /**
     * Builds a book of one heading plus the given number of identical lines, so that playback
     * outlasts the timer under test. 100 lines serve the one-minute timer and 2000 serve the
     * two-hour reminder. Each call rewrites long.txt and returns a manager that is already
     * playing.
     */
    private static TtsManager playing(Application app, int lines) throws Exception {
        File txt = new File(app.getCacheDir(), "long.txt");
        StringBuilder text = new StringBuilder("第一章 长夜\n");
        for (int i = 0; i < lines; i++) {
            text.append("山路很长，风从北边吹过来，我们一直向前走着。\n");
        }
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        core engine = new core();
        engine.openBook(txt.getPath(), null);
        final BookItem book = new BookItem();
        book.mName = "long";
        TtsManager tts = new TtsManager(app, engine, () -> book);
        tts.saveGuideRead(true);
        tts.installPlugin(false);
        shadowOf(Looper.getMainLooper()).idle();
        return tts;
    }

    @Test
    public void stopTimerAndRestReminderFollowTheirTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the stop timer: one minute of listening, then the player stops by itself
        TtsManager timed = playing(app, 100);
        timed.setRemindMinutes(1);
        // 50 s is still inside the one-minute timer, so playback continues. The next 20 s, 70 s in
        // all, crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(timed.isStatus(TTSStatus.Play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(timed.hasPlayer());

        // the rest reminder: after two hours of listening without a touch, playing pauses
        TtsManager rest = playing(app, 2000);
        // 119 minutes stays under two hours. Two more, 121 in all, cross it, and playback pauses
        // rather than stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertTrue(rest.isStatus(TTSStatus.Play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(rest.isStatus(TTSStatus.Pause));
        rest.stopPlay(BID.TTSStopBy.dlg, true);
    }
}
