/*
 * Robolectric tests of the comic chapter list and the comic reader, each run against a fresh local
 * test backend. Each test builds its activities with Robolectric controllers; chapters, pages and
 * images load on background threads, so the tests poll by sleeping and then idling the main looper
 * until the awaited views or values appear. The helpers find the first ListView in a view tree,
 * pause between steps, and tap the shelf's comic to capture the reader's intent. The first test
 * needs a fixed order: the shelf is set up and then paused, the reader runs and is destroyed, and
 * then the shelf resumes so the saved place is read again before the second tap.
 */
package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonLoader;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.BackendServer;
import server.TestBackend;

/**
 * Comics: the chapter list of a comic is loaded and shown; a tapped chapter shows its pages; the
 * reader opens at the shelf's place, keeps the new one and reaches the chapter list.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCartoonChaptersTest {

    /**
     * Only the backend is stopped here, because each test starts it itself inside the test body.
     */
    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * This is a depth-first search in pre-order. It returns the view itself if it is a ListView,
     * otherwise the first ListView found among its children in index order, or null if there is
     * none. A list nested in child 0 is therefore found before a list that is a direct later
     * child.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pause() throws InterruptedException {
        Util.resetLastClickTime(); // a user's taps are more than the quick-click guard apart
        Thread.sleep(30); // pages and images come, and the shelf is re-read, on threads of their own
        // The sleep gives the worker threads time to post their results. Idling 200 ms of
        // main-looper time then runs those posts and any callbacks delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the comic on the shelf; the reader it starts. */
    private static Intent tapComic(ActivityBookShelf shelf) throws InterruptedException {
        ViewGridBookShelf grid = BookShelfFragmentTest.find(shelf.getWindow().getDecorView(), ViewGridBookShelf.class);
        // The loop drains every intent the shelf has queued, because getNextStartedActivity
        // removes each intent it returns. After that, the read following the tap yields only the
        // reader's intent.
        while (shadowOf(shelf.getApplication()).getNextStartedActivity() != null) {
            // the first-run guide the shelf starts on its own
        }
        int last = grid.getChildCount() - 1; // the oldest: the cold start may add a newer book
        // The tap uses the same index as the position and the id, so the adapter sees the last
        // grid item as the one clicked.
        grid.performItemClick(grid.getChildAt(last), last, last);
        pause();
        Intent open = shadowOf(shelf.getApplication()).getNextStartedActivity();
        // If the tap started nothing, open is null and this line fails with an exception rather
        // than an assertion message.
        assertEquals(ActivityCartoon.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void theReaderOpensAtTheShelfsPlaceKeepsTheNewOneAndOpensTheChapterList() throws Exception {
        TestBackend.startFresh();
        new BookShelfFragmentTest().freshShelf();
        CartoonHelper.insert("10001", 4, 3); // on the shelf, read up to chapter 4, page 3
        Intent start = WelcomeActivityTest.launchAndAgree();
        // Turning off the recycler display leaves the shelf as a ViewGridBookShelf, which tapComic
        // searches for.
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class,
                start.putExtra("navPosition", 0)).setup();
        pause();
        Intent open = tapComic(shelf.get());
        // The shelf is paused while the reader runs and is resumed after it, so the place the
        // reader leaves is read again on return.
        shelf.pause();

        ActivityController<ActivityCartoon> reader = Robolectric.buildActivity(ActivityCartoon.class, open).setup();
        ViewGroup content = reader.get().findViewById(android.R.id.content);
        ScrollView scroll = (ScrollView) content.getChildAt(0);
        // The reader scrolls to the saved page only after its images lay out. The test therefore
        // waits up to 100 pauses for scrollY to leave 0.
        for (int i = 0; i < 100 && scroll.getScrollY() == 0; i++) {
            pause();
        }
        ViewGroup pages = (ViewGroup) scroll.getChildAt(0);
        // Page 3 is child index 2. Its top being above 0 keeps the next equality from passing
        // trivially on a view that never scrolled.
        assertTrue(pages.getChildAt(2).getTop() > 0);
        assertEquals("page 3 at the top", pages.getChildAt(2).getTop(), scroll.getScrollY());

        // Child index 5 is page 6. The extra 10 px puts the scroll just inside it, which gives
        // readingPage 6 on the next open, checked below.
        scroll.scrollTo(0, pages.getChildAt(5).getTop() + 10); // read on into page 6
        // Tapping the content's second child starts the chapter list. The list receives the comic
        // id and the chapter still being read, 4, since scrolling stayed within that chapter.
        content.getChildAt(1).performClick();
        Intent list = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ActivityCartoonChapters.class.getName(), list.getComponent().getClassName());
        assertEquals("10001", list.getStringExtra("cartoonId"));
        assertEquals(4, list.getIntExtra("readingChapterId", 0));

        reader.get().onBackPressed();
        // The reader runs its full teardown before the shelf resumes, so the new place is stored
        // by the time the shelf reads it.
        reader.pause().stop().destroy();
        shelf.resume();
        pause();
        Intent again = tapComic(shelf.get());
        assertEquals(4, again.getIntExtra("readingChapterId", 0));
        // The inserted page 3 was replaced by page 6, the page reached by scrolling.
        assertEquals(6, again.getIntExtra("readingPage", 0));
    }

    @Test
    public void showsTheChapterListAndAChapterShowsItsPages() throws Exception {
        TestBackend.startFresh();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoonChapters.class)
                .putExtra("cartoonId", "10001").putExtra("bookName", "山河远行记");
        Activity activity = Robolectric.buildActivity(ActivityCartoonChapters.class, intent).setup().get();
        ListView list = null;
        // The wait covers three stages: the list being found, its adapter being set, and all 30
        // chapters being loaded. Each round is a 30 ms sleep plus 50 ms of idling, for at most 100
        // rounds.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 30); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list = findList(activity.getWindow().getDecorView());
        }
        assertNotNull(list);
        assertEquals(30, list.getAdapter().getCount());
        CartoonPaint third = (CartoonPaint) list.getAdapter().getItem(2);
        // Position 2 holds the chapter with mPaintId 3, so chapter ids are 1-based in list order.
        assertEquals(3, third.mPaintId);

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the chapter is opened", open);
        assertEquals(ActivityCartoon.class.getName(), open.getComponent().getClassName());
        assertEquals("10001", open.getStringExtra("cartoonId"));
        // The reader receives the chapter's id, 3, not the list position, 2.
        assertEquals(3, open.getIntExtra("readingChapterId", -1));

        Activity reader = Robolectric.buildActivity(ActivityCartoon.class, open).setup().get();
        ViewGroup pages = null;
        // The wait continues until the page container exists, has children and its last ImageView
        // has a drawable, which means all page views were added.
        for (int i = 0; i < 100 && (pages == null || pages.getChildCount() == 0
                || ((ImageView) pages.getChildAt(pages.getChildCount() - 1)).getDrawable() == null); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pages = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
            // The content's first child is the scroll view, and the scroll view's first child
            // holds one ImageView per page.
            pages = (ViewGroup) pages.getChildAt(0);
        }
        assertEquals(12, pages.getChildCount());                  // one page per line of chapter 3
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each page's image is polled separately for up to 100 rounds, since one finished
            // image says nothing about the others.
            for (int t = 0; t < 100 && ((ImageView) pages.getChildAt(i)).getDrawable() == null; t++) {
                Thread.sleep(30); // the pages' images load side by side
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertNotNull(((ImageView) pages.getChildAt(i)).getDrawable());
        }
    }

    @Test
    public void theBookmarksPageFollowsTheChapterList() throws Exception {
        TestBackend.startFresh();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoonChapters.class)
                .putExtra("cartoonId", "10001").putExtra("bookName", "山河远行记");
        Activity activity = Robolectric.buildActivity(ActivityCartoonChapters.class, intent).setup().get();
        pause();
        ViewPager pager = activity.findViewById(R.id.cart_down_view_pager);
        // The pager has two pages; item 1, chosen next, is the bookmarks page.
        assertEquals("chapters and bookmarks", 2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        pause();
        // After the switch, the pager's last child is taken as the bookmarks page.
        TextView tip = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.loading_anim_txt);
        assertEquals(activity.getString(R.string.tip_book_no_mark), tip.getText().toString());
        // The isShown and width checks show the tip is visible and laid out, not merely set to the
        // right text.
        assertTrue(tip.isShown() && tip.getWidth() > 0);
    }
}
