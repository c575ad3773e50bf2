/*
 * Tests the mine tab's data and its about entry against a test backend that is started before each
 * test. load() starts one fetch and pumps the main looper until the expected number of onData
 * calls arrive or an error does. The first fetch gets only the backend's answer and writes it to a
 * cache. A second fetch then delivers the cached copy first and the fresh answer after it. The UI
 * test opens the mine tab, waits for the backend's entries to appear, and clicks the about entry.
 */
package app.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.mineinfo.MineResponse;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.fragment.MainTabFragmentTest;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.TestBackend;

/** The mine tab's data: the backend's answer (assets and links) arrives, and the next load shows the kept copy first; the mine page's entries open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MineDataFetcherTest {
    /**
     * The base is read once the backend has started, so it matches the base that the items' links
     * are checked against.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
        base = URL.URL_BASE;
    }

    @After
    public void stopServer() {
        server.BackendServer.stop();
        // The property is cleared after each test, so the next test's setup starts without it.
        System.clearProperty("ireader.server.url");
    }

    /**
     * Waits at most 150 rounds of 20 ms plus looper work, and stops early on the first error. It
     * can return fewer results than expected, so callers check the size. The lists are
     * copy-on-write because the callbacks may run on threads other than the test's.
     */
    private static List<MineResponse> load(int expected) throws InterruptedException {
        List<MineResponse> got = new CopyOnWriteArrayList<>();
        List<Exception> errors = new CopyOnWriteArrayList<>();
        MineDataFetcher fetcher = new MineDataFetcher(new MineDataFetcher.MineDataCallback() {
            @Override
            public void onData(MineResponse data) {
                got.add(data);
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        });
        fetcher.fetch();
        for (int i = 0; i < 150 && got.size() < expected && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(errors.toString(), errors.isEmpty());
        return got;
    }

    @Test
    public void loadsTheBackendsDataThenShowsTheKeptCopyFirst() throws Exception {
        List<MineResponse> first = load(1);
        assertEquals("no kept copy yet: only the answer", 1, first.size());
        MineResponse data = first.get(0);
        // The answer carries seven entries, and the first is the welfare centre, whose link is
        // built on the backend's base URL.
        assertEquals(7, data.items.size());
        assertEquals("福利中心", data.items.get(0).title);
        assertEquals(base + "/page/welfare", data.items.get(0).url);

        // The cache is written on a separate thread. Without this pause the second load could find
        // no kept copy and get only one result.
        Thread.sleep(200); // the answer is written to the cache on a thread of its own
        List<MineResponse> second = load(2);
        assertEquals("the kept copy, then the answer", 2, second.size());
        // The first result of the second load is the kept copy, so its third link must equal the
        // link from the first answer.
        assertEquals(data.items.get(2).url, second.get(0).items.get(2).url);
    }

    @Test
    public void theMinePagesAboutEntryOpensTheAboutPage() throws Exception {
        ActivityBookShelf shelf = MainTabFragmentTest.openTab(WelcomeActivityTest.launchAndAgree(), MainTabConfig.TYPE_MINE);
        View about = null;
        // The loop advances the main looper 100 ms per round, for up to 100 rounds, until text
        // reading "关于" appears in the current tab fragment's view.
        for (int i = 0; i < 100 && about == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            about = CollectUserInfoActivityTest.findText(shelf.mainTabFragment.getCurrentFragment().getView(), "关于");
        }
        assertNotNull("the mine page lists the backend's entries", about);
        about.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must start an activity from the bookshelf, and that activity must be
        // ActivityAbout.
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertNotNull("the about page opens", next);
        assertEquals(ActivityAbout.class.getName(), next.getComponent().getClassName());
    }
}
