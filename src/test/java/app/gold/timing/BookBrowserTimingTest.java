package app.gold.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.BookBrowserFragmentTest;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.AnimProgressLayout;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.TestBackend;

/**
 * The reader's reading timer, for a reader who agreed at the start and signed in, on the store book
 * the start shelves: the time counts while the book is open (from the opening and from each page
 * turn, at most 15 s a page), not while the reader is paused; the ring shows it in the top bar,
 * above a later page's text, and the first task's coins reach the backend when the book closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookBrowserTimingTest {

    @After
    public void tearDown() {
        BaseTiming.stopAll();
        server.BackendServer.stop();
    }

    @Test
    public void signedInReaderEarnsTheFirstTaskCoinsByTurningPages() throws Exception {
        TestBackend.startFresh();
        new BookShelfFragmentTest().freshShelf(); // a new device: no books of an earlier test's
        Intent start = WelcomeActivityTest.launchAndAgree();
        for (int i = 0; i < 100 && GoldHelper.getInstance().getCurTask("1") == null; i++) {
            Thread.sleep(30);
            idle(0); // the start pulls the timing config
        }
        LoginActivityTest.signIn("13700137000");

        ActivityBookShelf shelf = BookShelfFragmentTest.openShelf(start, false);
        File file = new File(PATH.getBookDir() + "10001.zyepub"); // the start's recommendation shelves store book 10001
        for (int i = 0; i < 100 && (DBAdapter.getInstance().queryBookID(10001) == null || !file.exists()); i++) {
            Thread.sleep(50);
            idle(0);
        }
        ActivityController<Activity_BookBrowser_TXT> c = BookBrowserFragmentTest.openFromShelf(shelf);
        BookBrowserFragment f = BookBrowserFragmentTest.reader(c);
        View page = f.bookView;
        BookBrowserFragmentTest.firstPageDetails(f);
        WelcomeActivityTest.tapOnScreen(page); // the first open's menu goes
        assertFalse(f.mControl.isShowing(900000000));
        BookBrowserFragmentTest.touch(page, page.getWidth() * 0.9f, page.getWidth() * 0.9f); // past the detail page
        AnimProgressLayout ring = (AnimProgressLayout) f.progressLayout;
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals("10", ring.countView.getText().toString());
        idle(10);
        int read = f.readTiming.progress;
        assertTrue(String.valueOf(read), read > 0);
        c.pause(); // paused: nothing counts
        idle(30);
        assertEquals(read, f.readTiming.progress);
        c.resume();

        int step = 1;
        for (int turn = 1; turn < 40 && "10".contentEquals(ring.countView.getText()); turn++) {
            int at = f.layoutCore.getPageIndexCur();
            if (at + step < 0 || at + step >= f.layoutCore.getBookPageCount()) step = -step; // at the end, back
            float x = page.getWidth() * (step > 0 ? 0.9f : 0.1f);
            BookBrowserFragmentTest.touch(page, x, x); // a tap on the right (left) third turns the page
            assertEquals(at + step, f.layoutCore.getPageIndexCur());
            read = f.readTiming.progress;
            idle(20);
            assertTrue("a page counts at most 15 s", f.readTiming.progress - read <= 15000);
        }
        assertEquals("five minutes complete the first task; the next one's coins show",
                "20", ring.countView.getText().toString());

        int[] at = new int[2];
        ring.getLocationInWindow(at);
        assertTrue("the ring sits in the top bar, clear of the text", at[1] + ring.getHeight() <= f.bookView.getHeight() / 10);
        View text = f.bookView.getChildAt(0); // the engine's view of the page's lines
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        text.draw(canvas);
        int[] textAt = new int[2];
        text.getLocationInWindow(textAt);
        assertTrue(shadowOf(canvas).getTextHistoryCount() > 0);
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent line = shadowOf(canvas).getDrawnTextEvent(i);
            assertTrue(line.text + " lies under the ring",
                    textAt[1] + line.y - line.paint.getTextSize() >= at[1] + ring.getHeight());
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        WelcomeActivityTest.tapOnScreen(ring);
        Intent welfare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("a touch on the ring opens the welfare page", welfare.getStringExtra("url").contains("/page/welfare"));

        c.pause().stop().destroy(); // closing the book pushes the finished task
        int coins = 0;
        for (int i = 0; i < 100 && coins == 0; i++) {
            Thread.sleep(30);
            idle(0);
            try (InputStream in = new java.net.URL(URL.URL_BASE + "/api/gold/read/tasks?usr="
                    + Account.getInstance().getUserName()).openStream()) {
                coins = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("body").getInt("totalCoin");
            }
        }
        assertEquals(10, coins);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
