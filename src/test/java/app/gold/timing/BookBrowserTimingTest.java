package app.gold.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.IGoldSupport;
import com.torbedor.iReader.task.gold.view.AnimProgressLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The reader's book timer: the config comes from the backend, ticks count while the book is open
 * (start on chapter load, cancelTick on pause), the ring shows the progress, and the finished
 * task is saved, pushed and credited.
 */
@RunWith(RobolectricTestRunner.class)
public class BookBrowserTimingTest {
    private int port;

    @After
    public void tearDown() throws Exception {
        signedIn(wasSignedIn);
        BaseTiming.stopAll();
        server.BackendServer.stop();
    }

    @Test
    public void readingTimeEarnsTheTaskCoins() throws Exception {
        port = startServer();
        signedIn(true); // signing in itself is the account screens' part
        GoldHelper.instance = null;
        GoldHelper.getInstance().pullCfgAndSave();
        for (int i = 0; i < 100 && GoldHelper.getInstance().getCurTask("1") == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GoldTask first = GoldHelper.getInstance().getCurTask("1");
        assertNotNull("the timing config is pulled", first);
        assertEquals(300, first.getTotalProgress());

        AnimProgressLayout ring = new AnimProgressLayout(RuntimeEnvironment.getApplication());
        final String[] award = new String[1];
        BookBrowserTiming timing = BookBrowserTiming.create("1");
        timing.setProgressCallback(new TimingCallback() {
            public void onGoldNumChanged(int count) { ring.setCurTipCount(count); }
            public void onProgressChange(int progress) { ring.setProgress(progress); }
            public void onStartTiming() { }
            public void onCompleteSingleTiming(String text) { award[0] = text; ring.setAnimTipStr(text); }
            public void onCompleteAllTiming() { }
        });
        timing.startTiming();
        assertEquals("10", AnimProgressLayout.getCountView(ring).getText().toString());
        timing.start();
        idle(10);
        assertEquals(10000, timing.progress);
        assertEquals(12, AnimProgressLayout.getProgress(ring));

        timing.cancelTick(); // the reader is paused: nothing is counted
        idle(30);
        assertEquals(10000, timing.progress);

        for (int page = 0; page < 40 && award[0] == null; page++) {
            timing.start(); // each chapter or page counts at most 15 s
            idle(20);
        }
        assertNotNull("five minutes complete the first task", award[0]);
        assertTrue(award[0], award[0].contains("10"));
        assertEquals("the next task's coins are shown", "20", AnimProgressLayout.getCountView(ring).getText().toString());

        final boolean[] pushed = new boolean[1];
        GoldHelper.getInstance().pushTask(new IGoldSupport.TaskCallback() {
            public void onSuccess() { pushed[0] = true; }
            public void onFail(int errCode, String msg) { }
        });
        for (int i = 0; i < 100 && !pushed[0]; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the finished task is pushed", pushed[0]);
        try (InputStream in = new java.net.URL("http://127.0.0.1:" + port + "/api/gold/read/tasks?usr=guest").openStream()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body");
            assertEquals(10, body.getInt("totalCoin"));
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The app reads its backend address once (URL.URL_BASE), so every test in the JVM shares the
     * first address: the server starts on that port.
     */
    static int startServer() throws Exception {
        if (System.getProperty("ireader.server.url") == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("ireader.server.url", "http://127.0.0.1:" + s.getLocalPort());
            }
        }
        int port = server.BackendServer.start(Uri.parse(URL.URL_BASE).getPort());
        server.BackendServer.reset();
        return port;
    }

    private boolean wasSignedIn = Account.getInstance().isLoginSuccess();

    private static void signedIn(boolean in) throws Exception {
        Field field = Account.class.getDeclaredField("loginSuccess");
        field.setAccessible(true);
        field.set(Account.getInstance(), in);
    }
}
