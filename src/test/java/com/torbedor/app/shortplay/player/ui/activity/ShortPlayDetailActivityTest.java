/*
 * Drives the short-play detail page end to end against a freshly started test backend. A shelf
 * activity is created first, then the static start method queues an intent, and Robolectric builds
 * detail pages from that intent. Every check waits through await, which polls while running the
 * main looper, because the page's data arrives asynchronously. The backend state carries across
 * the steps: a collect made on one page is read back by a second page built from the same intent,
 * and tearDown stops the server after the test.
 */
package com.torbedor.app.shortplay.player.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.TestBackend;

/**
 * The short-play detail page, opened by its start method from the shelf: it shows the play as the
 * backend has it, collecting is stored on the backend, and a tapped suggestion opens that play.
 */
@RunWith(RobolectricTestRunner.class)
// A class loader of its own, so the test starts like a fresh process: the activity stack the start
// method reads is filled by lifecycle callbacks registered once per process, on its first app.
@Config(instrumentedPackages = "com.torbedor.app.shortplay")
public class ShortPlayDetailActivityTest {

    /**
     * Stops the backend started inside the test, so a later test can start a fresh one.
     */
    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Polls the condition up to 100 times. Each round sleeps 30 ms of real time for background
     * threads, then runs 50 ms of main-looper time, so it gives up after roughly 3 s without
     * failing; callers assert afterwards to catch a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void showsBackendPlayCollectsAndOpensSuggestion() throws Exception {
        TestBackend.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        // The shelf activity is created and idled before the start method is called, so the
        // activity stack that method reads has an entry. Intents the shelf itself started are then
        // cleared, so the next intent read is the detail page's.
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        ShortPlayDetailActivity.Companion.gotoShortPlayDetailPage("20001", "", 0, "", 1, 1, "", "", "", "");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("the start method opens the page", open);
        ShortPlayDetailActivity page = Robolectric.buildActivity(ShortPlayDetailActivity.class, open).setup().get();
        TextView title = page.findViewById(R.id.spd_title_tv);
        await(() -> "归乡的列车".contentEquals(title.getText()));
        assertEquals("the play's name comes from the backend", "归乡的列车", title.getText().toString());

        View collect = page.findViewById(R.id.spd_btn_collect);
        View collected = page.findViewById(R.id.spd_btn_collected);
        assertEquals(View.VISIBLE, collect.getVisibility());
        collect.performClick();
        await(() -> collected.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, collected.getVisibility());
        // A second page built from the same intent loads the play again, so the collected button
        // showing there reflects backend state rather than the first page's views.
        ShortPlayDetailActivity again = Robolectric.buildActivity(ShortPlayDetailActivity.class, open).setup().get();
        View collectedAgain = again.findViewById(R.id.spd_btn_collected);
        await(() -> collectedAgain.getVisibility() == View.VISIBLE);
        assertEquals("the backend keeps the collect", View.VISIBLE, collectedAgain.getVisibility());

        ViewGroup suggestions = page.findViewById(R.id.spd_detail_suggestions);
        await(() -> suggestions.getVisibility() == View.VISIBLE);
        // Child 1 of the suggestions container holds the suggestion rows; for play 20001 the
        // backend gives two.
        ViewGroup rows = (ViewGroup) suggestions.getChildAt(1);
        assertEquals(2, rows.getChildCount());
        // Cleared again, so the intent read after the click is the one the suggestion row started.
        shadowOf(app).clearNextStartedActivities();
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("a suggestion opens its play", next);
        assertEquals("20002", next.getStringExtra(ShortPlayDetailActivity.PARAM_PLAY_ID));
        ShortPlayDetailActivity nextPage = Robolectric.buildActivity(ShortPlayDetailActivity.class, next).setup().get();
        TextView nextTitle = nextPage.findViewById(R.id.spd_title_tv);
        await(() -> "小院的夏天".contentEquals(nextTitle.getText()));
        assertEquals("小院的夏天", nextTitle.getText().toString());
    }
}
