/*
 * Exercises the TXT reading screen end to end. Books are written into the book directory by
 * writeBook. They are opened either straight by intent (open) or by tapping the shelf grid
 * (openFromShelf), and the reading fragment found on top of the cover fragment manager is driven
 * with synthetic touches, key events and clicks. Helpers find views by tag, by menu-item id or by
 * type, and idle moves the main looper on by a fixed second. Store-book tests start a local
 * backend through TestBackend, then stop it and clear the server URL property in finally blocks.
 * Tests that change shared reader settings or singletons put them back in finally.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.TestBackend;

/** The reading screen over a local TXT book laid out by the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h640dp")
public class BookBrowserFragmentTest {

    /**
     * Writes a three-chapter book: a first heading with 30 lines, a second heading with 30 lines,
     * and a third heading with one line. The first two chapters therefore span several pages, the
     * catalog shows 3 chapters, and "dusk line" has one hit, in chapter index 2. An existing file
     * of the same name is overwritten.
     */
    public static File writeBook(String name) throws Exception {
        StringBuilder sb = new StringBuilder("第一章 Dawn\n");
        for (int i = 0; i < 30; i++) sb.append("dawn line ").append(i).append('\n');
        sb.append("第二章 Noon\n");
        for (int i = 0; i < 30; i++) sb.append("noon line ").append(i).append('\n');
        sb.append("第三章 Dusk\ndusk line\n");
        File book = new File(PATH.getBookDir(), name + ".txt");
        // On a fresh app the book directory may not exist yet; the result is ignored, so an
        // existing directory is fine.
        book.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(book)) {
            // The text is written as UTF-8, so the Chinese headings survive the round trip that
            // the first-page checks compare against.
            out.write(sb.toString().getBytes("UTF-8"));
        }
        return book;
    }

    /**
     * Opens a book file directly, without the shelf. setup runs create, start, resume and visible,
     * and the 500 ms of looper time lets the posted open and layout work finish before the caller
     * reads the page.
     */
    public static ActivityController<Activity_BookBrowser_TXT> open(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, book.getAbsolutePath());
        ActivityController<Activity_BookBrowser_TXT> c =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        com.torbedor.iReader.tools.Util.resetLastClickTime();   // a click left by an earlier test is no double tap
        return c;
    }

    public static BookBrowserFragment reader(ActivityController<Activity_BookBrowser_TXT> c) {
        // The reading fragment is the top fragment of the activity's own cover fragment manager.
        // The cast fails if another fragment covers it.
        return (BookBrowserFragment) c.get().getCoverFragmentManager().getTopFragment();
    }

    /** Waits for a store book's first page to show the book's details: the first open's menu opens with them. */
    public static void firstPageDetails(BookBrowserFragment f) throws Exception {
        // Polls up to 100 times, each round sleeping 30 ms of wall time and running 100 ms of
        // looper time. It stops once the detail view exists, its title has text, and the menu is
        // showing. On a timeout it returns quietly, and the caller's next assertion fails.
        for (int i = 0; i < 100 && (f.adStatHelper == null || f.adStatHelper.titleName.getText().length() == 0
                || !f.mControl.isShowing(900000000)); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void touch(View v, float x1, float x2) {
        // Every event shares the down time t. A move at the midpoint is sent only when x1 and x2
        // differ, so equal values make a tap and different ones a swipe, always at half the view's
        // height. For example, on a 400 px wide view touch(v, 360, 40) sends down at 360, move at
        // 200 and up at 40, which is a right-to-left swipe.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        if (x1 != x2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y, 0));
        // The looper is idled after the up event so the page turn or menu change that the gesture
        // posts has happened when touch returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensLocalTxtOnItsFirstPage() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Open"));
        assertFalse(c.get().isFinishing());
        // layoutCore is the fragment's layout engine. Page and chapter indices read from it are
        // zero-based.
        LayoutCore core = reader(c).layoutCore;
        assertTrue(core.isBookOpened());
        assertEquals(0, core.getPageIndexCur());
        String page = core.getPageContent();
        System.out.println("[reader] first page:\n" + page);
        // The page text doubles as the assertion message, so a failure shows what the first page
        // held.
        assertTrue(page, page.startsWith("第一章 Dawn\ndawn line 0"));
    }

    @Test
    public void tapAndSwipeTurnPagesAndTheExitKeepsThePosition() throws Exception {
        File book = writeBook("Turn");
        ActivityController<Activity_BookBrowser_TXT> c = open(book);
        BookBrowserFragment f = reader(c);
        View v = f.bookView;
        int w = v.getWidth();
        // Page turns are read from the current page index: tap right 0 → 1, and the swipe that
        // follows 1 → 2.
        touch(v, w * 0.9f, w * 0.9f);        // tap on the right third
        assertEquals(1, f.layoutCore.getPageIndexCur());
        touch(v, w * 0.9f, w * 0.1f);        // swipe right to left
        assertEquals(2, f.layoutCore.getPageIndexCur());
        touch(v, w * 0.1f, w * 0.1f);        // tap on the left third
        touch(v, w * 0.1f, w * 0.9f);        // swipe left to right
        // The tap on the left third took 2 → 1 and the left-to-right swipe 1 → 0, so going back
        // mirrors going forward.
        assertEquals(0, f.layoutCore.getPageIndexCur());
        touch(v, w * 0.9f, w * 0.1f);
        touch(v, w * 0.9f, w * 0.1f);
        // After two more forward swipes the page is somewhere past 0. Its text is kept, since
        // reopening must show exactly this page.
        String page = f.layoutCore.getPageContent();
        assertNotEquals(0, f.layoutCore.getPageIndexCur());

        f.onBackPress();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        // The activity is taken fully down, so the reopen below is a new instance that has to find
        // the saved position.
        c.pause().stop().destroy();

        ActivityController<Activity_BookBrowser_TXT> again = open(book);
        assertEquals(page, reader(again).layoutCore.getPageContent());
    }

    @Test
    public void openingABookAgainKeepsTheProgressOfItsReadHistory() throws Exception {
        // a new process: no history database of an earlier test's app
        org.robolectric.util.ReflectionHelpers.setStaticField(history.ReadHistoryDb.class, "sHelper", null);
        File book = writeBook("Again");
        ActivityController<Activity_BookBrowser_TXT> c = open(book);
        BookBrowserFragment f = reader(c);
        int w = f.bookView.getWidth();
        // Two taps on the right side leave the reader away from the first page, so the saved
        // position is not just the default.
        touch(f.bookView, w * 0.9f, w * 0.9f);
        touch(f.bookView, w * 0.9f, w * 0.9f);
        f.onBackPress();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().stop().destroy();
        // History rows are keyed by the book file's absolute path.
        com.torbedor.iReader.read.history.model.ReadHistoryModel read = history.ReadHistoryDb.getInstance().queryModel(book.getAbsolutePath());
        assertTrue("the exit saves where the reader is", read != null && read.readposition != null);

        open(book);
        com.torbedor.iReader.read.history.model.ReadHistoryModel again = read;
        // again starts as read, so the loop runs at least once. It then re-queries every 20 ms, up
        // to 100 times, until updateTime changes, which shows that the new open wrote its own
        // record.
        for (int i = 0; i < 100 && again.updateTime == read.updateTime; i++) {
            Thread.sleep(20);
            again = history.ReadHistoryDb.getInstance().queryModel(book.getAbsolutePath());
        }
        assertNotEquals("the open is recorded", read.updateTime, again.updateTime);
        // Only the time of the record changes; chapter index, chapter name and read position must
        // be those saved at the exit.
        assertEquals(read.chapIndex, again.chapIndex);
        assertEquals(read.chapterName, again.chapterName);
        assertEquals(read.readposition, again.readposition);
    }

    /** The view under root whose tag is tag, or a menu item with id tag. */
    public static View tagged(View root, int tag) {
        // A view matches when its tag is the Integer tag, or when its tag is a menu item whose mId
        // equals tag.
        Object t = root.getTag();
        if (Integer.valueOf(tag).equals(t) || t instanceof com.torbedor.iReader.ui.extension.pop.item.MenuItem
                && ((com.torbedor.iReader.ui.extension.pop.item.MenuItem) t).mId == tag) {
            return root;
        }
        // The search is depth-first in child order, and the first match wins. null comes back when
        // nothing under root matches.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = tagged(g.getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * One second of looper time runs the work that menus, windows and dialogs post with short
     * delays.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void readMenuCatalogAndBookmark() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Menu"));
        BookBrowserFragment f = reader(c);
        View page = f.bookView;
        float mid = page.getWidth() / 2f;
        touch(page, mid, mid);                                 // a tap in the middle: the menu
        idle();
        // isShowing is asked with the same id each time the tests check for the read menu.
        assertTrue(f.mControl.isShowing(900000000));
        touch(f.readMenuBar, mid, mid);                        // a tap on the page under it: gone
        idle();
        assertFalse(f.mControl.isShowing(900000000));

        touch(page, mid, mid);
        idle();
        tagged(f.readMenuBar, 5).performClick();               // the catalog
        idle();
        // The catalog opens under a second window id, which the other menu windows in these tests
        // also use.
        assertTrue(f.mControl.isShowing(900000001));
        // The chapter list is the first ListView found depth-first inside the catalog window.
        android.widget.ListView chapters = findList(f.catalogWindow);
        assertEquals(3, chapters.getCount());
        // Position 1 with id 1 is the second chapter. No row view is passed, so only the list's
        // item-click listener acts.
        chapters.performItemClick(null, 1, 1);                 // chapter two
        idle();
        // The chapter index is zero-based: 1 is the second chapter.
        assertEquals(1, f.layoutCore.getChapIndexCur());
        assertTrue(f.layoutCore.getPageContent().startsWith("第二章 Noon"));

        touch(page, mid, mid);
        idle();
        tagged(f.readMenuBar, 4).performClick();               // "more", then "Add bookmark"
        idle();
        // The "more" menu is a PopupWindow, and the latest one the shadow app saw is the one just
        // opened.
        android.widget.PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) more.getContentView();
        items.getChildAt(0).performClick();
        idle();
        assertEquals(1, f.bookManager.getBookMarks().size());
        // The bookmark's stored position must be the engine's current position, so it marks this
        // exact page.
        assertEquals(f.layoutCore.getPosition(), f.bookManager.getBookMarks().get(0).mPositon);
    }

    /** Opens the read menu's "more" popup over the page and returns its items. */
    private static android.view.ViewGroup morePopup(BookBrowserFragment f) {
        // The read menu is opened only when it isn't showing, so this helper can be called again
        // right after an earlier popup.
        if (!f.mControl.isShowing(900000000)) {
            touch(f.bookView, f.bookView.getWidth() / 2f, f.bookView.getWidth() / 2f);
            idle();
        }
        // The click-time guard is reset so this click isn't dropped as a double tap after the
        // touch that opened the menu.
        com.torbedor.iReader.tools.Util.resetLastClickTime();
        tagged(f.readMenuBar, 4).performClick();
        idle();
        // The popup's content view is the ViewGroup whose children are the menu rows, in order.
        return (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theMorePopupRemovesTheBookmarkOfThePage() throws Exception {
        BookBrowserFragment f = reader(open(writeBook("Unmark")));
        // The first row adds a bookmark on a page without one. On the same page it becomes "Remove
        // bookmark", which the next call checks.
        morePopup(f).getChildAt(0).performClick();                     // "Add bookmark"
        idle();
        assertEquals(1, f.bookManager.getBookMarks().size());
        android.widget.TextView remove = (android.widget.TextView) morePopup(f).getChildAt(0);
        assertEquals("Remove bookmark", remove.getText().toString());
        remove.performClick();
        idle();
        assertEquals(0, f.bookManager.getBookMarks().size());
    }

    @Test
    public void theMorePopupOffersTheDownloadOfAStoreBook() throws Exception {
        // The backend is started fresh and stopped in finally, where the server URL property is
        // also cleared, so later tests don't reach a stopped server.
        String base = startServer();
        try {
            shelveStoreBook(base);
            BookBrowserFragment f = reader(openFromShelf());
            java.util.ArrayList<View> download = new java.util.ArrayList<>();
            // findViewsWithText matches views whose text contains "Download", ignoring case.
            // get(0) takes the first match.
            morePopup(f).findViewsWithText(download, "Download", View.FIND_VIEWS_WITH_TEXT);
            download.get(0).performClick();
            idle();
            android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            // The offer dialog shows the second button row beside the order.
            assertEquals("a video (with no fill) beside the order", View.VISIBLE, offer.findViewById(com.vellelor.iReaderFree.R.id.btn_layout_two).getVisibility());
            // Opening the offer doesn't write chapter 6 of book 10005 to disk.
            assertFalse("nothing granted", new File(PATH.getSerializedEpubChapPathName(10005, 6)).exists());
        } finally {
            server.BackendServer.stop();
            System.clearProperty("ireader.server.url");
        }
    }

    @Test
    public void aReadTypeIsChosenAndItsDialogCloses() throws Exception {
        BookBrowserFragment f = reader(open(writeBook("Type")));
        touch(f.bookView, f.bookView.getWidth() / 2f, f.bookView.getWidth() / 2f);
        idle();
        menuItem(f.readMenuBar, 7).performClick();                      // "阅读方式"
        idle();
        android.app.Dialog types = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The read-type dialog's TTS row must carry its label before it is tapped.
        android.widget.TextView tts = types.findViewById(com.vellelor.iReaderFree.R.id.read_by_tts_text);
        assertEquals("语音朗读", tts.getText().toString());
        types.findViewById(com.vellelor.iReaderFree.R.id.read_by_tts_layout).performClick();
        idle();
        assertFalse(types.isShowing());
        // Choosing the TTS row closes the dialog and puts the TTS control into Play.
        assertTrue("it reads aloud", f.mTTSControl.isStatus(com.torbedor.iReader.Plug.Tts.TTSStatus.Play));
        // Playback is stopped so the voice and its page turns don't run on into later tests.
        f.mTTSControl.stopPlay(com.torbedor.iReader.Platform.Collection.behavior.BID.TTSStopBy.menu, true);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void readMenuItem14TurnsNightModeOnAndOff() throws Exception {
        // The book is shelved with id 0 and type 1, the same values the other local-file shelf
        // tests use.
        shelve(writeBook("Night"), 0, 1);
        com.torbedor.iReader.bookshelf.ui.ActivityBookShelf shelf = BookShelfFragmentTest.openShelf(false);
        ActivityController<Activity_BookBrowser_TXT> c = openFromShelf(shelf);
        BookBrowserFragment f = reader(c);
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);    // the menu
        idle();
        // Item 14's children are its icon (child 0) and its label (child 1), which are read before
        // and after each tap.
        android.view.ViewGroup night = (android.view.ViewGroup) menuItem(f.readMenuBar, 14);
        assertEquals("夜间", ((android.widget.TextView) night.getChildAt(1)).getText().toString());
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(night);
        idle();
        assertTrue(com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().isNightMode());
        assertTrue(BookBrowserFragment.isNightModeOn(f));
        assertEquals("日间", ((android.widget.TextView) night.getChildAt(1)).getText().toString());
        // The icon's background must have been built from the day icon resource, since the item
        // now offers the switch back.
        assertEquals("the icon for day", com.vellelor.iReaderFree.R.drawable.icon_read_item_day,
                shadowOf(night.getChildAt(0).getBackground()).getCreatedFromResId());
        // Turning on night mode must not open the window under the second id.
        assertFalse("no auto page-turn window", f.mControl.isShowing(900000001));

        f.onBackPress();                                                                 // the book reopened at night
        idle();
        c.pause().stop().destroy();
        // The reader is reopened from the same shelf, so the label below shows that night mode
        // survived the close.
        f = reader(openFromShelf(shelf));
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);
        idle();
        night = (android.view.ViewGroup) menuItem(f.readMenuBar, 14);
        assertEquals("日间", ((android.widget.TextView) night.getChildAt(1)).getText().toString());
        // Night mode is turned off again, so the stored read config is back in day mode for later
        // tests.
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(night);
        idle();
        assertFalse(com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().isNightMode());
        assertFalse(BookBrowserFragment.isNightModeOn(f));
    }

    /** A cold start's shelf brings store book 10005 (sold by chapter, the first five free) with its free chapters; opens it from there. */
    private static ActivityController<Activity_BookBrowser_TXT> openStoreBookFromTheStart(String base) throws Exception {
        for (int bid = 10001; bid <= 10004; bid++) {           // the first four are on the cloud shelf
            // Each book is added through the backend's shelf API, with the app's common parameters
            // added by appendURLParam.
            fetch(base + com.torbedor.iReader.app.URL.appendURLParam("/api/shelf/add?bid=" + bid));
        }
        new BookShelfFragmentTest().freshShelf();
        com.torbedor.iReader.bookshelf.ui.ActivityBookShelf shelf = BookShelfFragmentTest.openShelf(false);
        // Polls up to 100 times, 50 ms of wall time and a second of looper time each, until the
        // cold start has downloaded book 10005's file.
        File file = new File(PATH.getBookDir() + "10005.zyepub");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
            idle();
        }
        return openFromShelf(shelf);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void nextChapterOnTheLastDownloadedChapterReachesTheOrderPage() throws Exception {
        String base = startServer();
        try {
            ActivityController<Activity_BookBrowser_TXT> c = openStoreBookFromTheStart(base);
            BookBrowserFragment f = reader(c);
            // After the first open the menu bar is already shown.
            assertTrue("the first page's detail item opens the menu", f.readMenuBar.isShown());
            // Each tap on "next chapter" moves one chapter, so four taps go from index 0 to index
            // 4, the fifth chapter.
            for (int i = 0; i < 4; i++) {                                                    // on to chapter 5
                com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.readMenuBar.nextChapterBtn);
                idle();
            }
            assertEquals(4, f.layoutCore.getChapIndexCur());
            // Earlier starts are cleared so the next started activity looked at is the one this
            // tap causes.
            shadowOf(c.get()).clearNextStartedActivities();
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.readMenuBar.nextChapterBtn);
            orderPageOfChapter6(c, base);
        } finally {
            server.BackendServer.stop();
            System.clearProperty("ireader.server.url");
        }
    }

    /** Waits for the order page that the reader opens for 10005's chapter 6 and opens it: its web page is the backend's. */
    private static com.torbedor.iReader.online.ui.ActivityFee orderPageOfChapter6(ActivityController<Activity_BookBrowser_TXT> c, String base) throws Exception {
        Intent order = null;
        // Each round sleeps 30 ms and runs a second of looper time, then takes the next activity
        // the reader started, for at most 100 rounds.
        for (int i = 0; i < 100 && order == null; i++) {
            Thread.sleep(30);
            idle();
            order = shadowOf(c.get()).getNextStartedActivity();
        }
        assertEquals(com.torbedor.iReader.online.ui.ActivityFee.class.getName(), order.getComponent().getClassName());
        // The fee activity is built from the intent the reader sent, so it sees the same extras.
        com.torbedor.iReader.online.ui.ActivityFee fee =
                Robolectric.buildActivity(com.torbedor.iReader.online.ui.ActivityFee.class, order).setup().get();
        idle();
        android.webkit.WebView web = ((com.torbedor.iReader.ui.fragment.WebFragment)
                fee.getCoverFragmentManager().getTopFragment()).getCustomWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The fee screen's web view must have loaded the backend's order page, and the page URL
        // must name book 10005 and chapter 6.
        assertTrue(loaded, loaded.startsWith(base + "/page/book/order?") && loaded.contains("&bid=10005&cid=6"));
        return fee;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theReadMenuShowsItsButtonsAndItsBackLeavesTheBook() throws Exception {
        String base = startServer();
        try {
            shelveStoreBook(base);
            ActivityController<Activity_BookBrowser_TXT> c = openFromShelf();
            BookBrowserFragment f = reader(c);
            firstPageDetails(f);
            app.detail.ReadPageDetailView detail = f.adStatHelper;
            // The envelope container must be shown on the first page of the store book.
            assertTrue("the first page offers the envelope", detail.redEnvelopesContainer.isShown());
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);   // the first open's menu, shut by a tap
            assertFalse(f.mControl.isShowing(900000000));
            float w = f.bookView.getWidth();
            // The click time is reset before each touch in this sequence so quick successive taps
            // aren't dropped as double taps.
            com.torbedor.iReader.tools.Util.resetLastClickTime();
            touch(f.bookView, w * 0.9f, w * 0.9f);                                        // the right side at half height, by the envelope's row
            // Once the page turns, the first page's detail view is no longer shown, but the reader
            // is still in chapter index 0.
            assertFalse("the page turns", detail.getRootView().isShown());
            assertEquals("to the first chapter", 0, f.layoutCore.getChapIndexCur());
            com.torbedor.iReader.tools.Util.resetLastClickTime();
            touch(f.bookView, w * 0.1f, w * 0.1f);                                        // back to the first page
            // One tap on the left side returns to the first page, so the detail view shows again.
            assertTrue(detail.getRootView().isShown());
            com.torbedor.iReader.tools.Util.resetLastClickTime();
            touch(f.bookView, w / 2f, w / 2f);                                            // its centre: the menu
            idle();
            assertTrue("a tap at the centre opens the menu", f.mControl.isShowing(900000000) && f.readMenuBar.isShown());
            com.torbedor.iReader.ui.window.ReadMenu_Bar bar = f.readMenuBar;
            // Each button must be shown and have a nonzero width and height; a button that is
            // visible but zero-sized fails.
            View[] buttons = {bar.backButton, bar.moreButton, bar.preChapterBtn, bar.nextChapterBtn};
            for (View b : buttons) {
                assertTrue(b + " is laid out", b.isShown() && b.getWidth() > 0 && b.getHeight() > 0);
            }
            // The back and "more" buttons must have icons set.
            assertTrue(bar.backButton.getDrawable() != null && bar.moreButton.getDrawable() != null);
            assertEquals("上一章", bar.preChapterBtn.getText().toString());
            assertEquals("下一章", bar.nextChapterBtn.getText().toString());

            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(bar.backButton);
            idle();
            assertTrue("back, tapped where it shows, leaves the reader", c.get().isFinishing());
        } finally {
            server.BackendServer.stop();
            System.clearProperty("ireader.server.url");
        }
    }

    @Test
    public void shareFromTheMenuLetsThePickFailWithoutWeChat() throws Exception {
        BookBrowserFragment f = reader(open(writeBook("Lantern")));
        android.view.ViewGroup items = morePopup(f);                 // "Share" is just above "Report a problem"
        // The row is counted from the end of the popup's children.
        items.getChildAt(items.getChildCount() - 2).performClick();
        idle();
        // The share targets are listed in an AlertDialog, which is the latest dialog.
        android.app.AlertDialog list = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("微信", list.getListView().getItemAtPosition(0));
        // The status is reset before the pick, so the failure read below comes from this pick
        // alone.
        com.torbedor.iReader.Platform.Share.Share.getInstance().setSharedStatus(com.torbedor.iReader.Platform.Share.Share.STATUS_NONE);
        list.getListView().performItemClick(null, 0, 0);       // no WeChat app: the SDK refuses
        idle();
        // The SDK refusal is recorded in the Share singleton as CODE_FAIL.
        assertEquals(com.torbedor.iReader.Platform.Share.Share.CODE_FAIL,
                com.torbedor.iReader.Platform.Share.Share.getInstance().getSharedStatus());
    }

    /** Puts the book file on the shelf (a fresh shelf) as the book bookId of type type. */
    public static String shelve(File file, int bookId, int type) {
        new BookShelfFragmentTest().freshShelf();
        // A BookItem is built with the file's absolute path, its file name (extension included),
        // and the given id and type, and inserted through DBAdapter.
        com.torbedor.iReader.read.Book.BookItem item = new com.torbedor.iReader.read.Book.BookItem();
        item.mFile = file.getAbsolutePath();
        item.mName = file.getName();
        item.mBookID = bookId;
        item.mType = type;
        com.torbedor.iReader.DB.DBAdapter.getInstance().insertBook(item);
        // The path is returned so callers can key per-book records by it, as the reading-time test
        // does.
        return item.mFile;
    }

    /** Taps the oldest book on the shelf's grid (the cold start may add a newer one) and opens the reader that the tap starts. */
    public static ActivityController<Activity_BookBrowser_TXT> openFromShelf() throws Exception {
        return openFromShelf(BookShelfFragmentTest.openShelf(false));
    }

    /** The same, on a shelf that is open already. */
    public static ActivityController<Activity_BookBrowser_TXT> openFromShelf(com.torbedor.iReader.bookshelf.ui.ActivityBookShelf shelf) throws Exception {
        // The shelf's grid is found by its class under the shelf window's decor view.
        android.widget.AdapterView<?> grid = BookShelfFragmentTest.find(shelf.getWindow().getDecorView(),
                com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf.class);
        com.torbedor.iReader.tools.Util.resetLastClickTime();   // a click left by an earlier test is no double tap
        // Polls up to 100 times, 50 ms of wall time plus one idle each, until the last cell of the
        // grid holds a book.
        for (int i = 0; i < 100 && (grid.getChildCount() == 0 || ((com.torbedor.iReader.bookshelf.ui.BookImageView)
                grid.getChildAt(grid.getChildCount() - 1)).getBook(0) == null); i++) {
            Thread.sleep(50); // the shelf shows a book that the start put there
            idle();
        }
        int last = grid.getChildCount() - 1;
        // The file path of that cell's first book is kept so the right reader intent can be picked
        // below.
        String path = ((com.torbedor.iReader.bookshelf.ui.BookImageView) grid.getChildAt(last)).getBook(0).filePath;
        // The click goes through the grid's item-click handling with the last cell's view and
        // position.
        grid.performItemClick(grid.getChildAt(last), last, last);
        idle();
        Intent open = shadowOf(shelf.getApplication()).getNextStartedActivity();
        // Started activities are skipped until one is the TXT reader and carries the tapped book's
        // path.
        while (!Activity_BookBrowser_TXT.class.getName().equals(open.getComponent().getClassName())
                || !path.equals(open.getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH))) {
            open = shadowOf(shelf.getApplication()).getNextStartedActivity();   // the shelf's first-run guide, a cold start's own open
        }
        // The reader is built from the intent the shelf sent, then the looper runs 500 ms so the
        // book's first page is laid out.
        ActivityController<Activity_BookBrowser_TXT> c = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return c;
    }

    /** Starts the backend replacement (no state of an earlier test's) where the app's base URL points; returns that URL. */
    /** Puts the backend's chapter book 10005 (剑起青锋, free chapters downloaded) on the shelf. */
    private static void shelveStoreBook(String base) throws Exception {
        // The backend's download of book 10005 is written as a local TXT file and shelved with id
        // 10005 and type 24. Files.write replaces an older file of the same name.
        File file = new File(PATH.getBookDir(), "剑起青锋.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), fetch(base + "/api/book/download?bid=10005").getBytes("UTF-8"));
        shelve(file, 10005, 24);
    }

    private static String startServer() throws Exception {
        // The fresh backend listens where URL_BASE points, so tests build every request from the
        // returned value.
        TestBackend.startFresh();
        return com.torbedor.iReader.app.URL.URL_BASE;
    }

    public static String fetch(String url) throws Exception {
        // The whole response body is read and decoded as UTF-8, and the stream is closed by
        // try-with-resources.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void paidChapterReachesTheOrderPageAndStaysLocked() throws Exception {
        String base = startServer();
        try {
            ActivityController<Activity_BookBrowser_TXT> c = openStoreBookFromTheStart(base);
            BookBrowserFragment f = reader(c);

            View v = f.bookView;
            // Taps the right side until the current page index reaches getBookPageCount() - 1, the
            // last page the engine holds.
            while (f.layoutCore.getPageIndexCur() < f.layoutCore.getBookPageCount() - 1) {
                touch(v, v.getWidth() * 0.9f, v.getWidth() * 0.9f);       // read to the end of chapter 5
            }
            // Earlier starts are cleared so orderPageOfChapter6 finds the order page this tap
            // opens.
            shadowOf(c.get()).clearNextStartedActivities();
            touch(v, v.getWidth() * 0.9f, v.getWidth() * 0.9f);           // on to chapter 6

            // the order page of chapter 6, from the backend: it cannot sell, the user closes it
            com.torbedor.iReader.online.ui.ActivityFee fee = orderPageOfChapter6(c, base);
            android.webkit.WebView web = ((com.torbedor.iReader.ui.fragment.WebFragment)
                    fee.getCoverFragmentManager().getTopFragment()).getCustomWebView();
            ((com.torbedor.iReader.online.JavascriptAction) shadowOf(web).getJavascriptInterface("iReader"))
                    .doCommend("{\"Action\":\"close\",\"Data\":{}}");
            idle();
            assertTrue(fee.isFinishing());
            String failed = c.get().getString(com.vellelor.iReaderFree.R.string.chapter_accept_fail);
            // The fail toast must not have appeared yet: the reader reacts only when the fee
            // screen's result comes back.
            assertNotEquals("the reader waits for the page's answer", failed, ShadowToast.getTextOfLatestToast());
            // The fee activity's result code and data are delivered back to the reader as its
            // activity result.
            shadowOf(c.get()).receiveResult(fee.getIntent(), shadowOf(fee).getResultCode(), shadowOf(fee).getResultIntent());
            idle();
            assertEquals("unpaid", failed, ShadowToast.getTextOfLatestToast());
            // Index 4 is chapter 5: the unpaid chapter 6 doesn't open.
            assertEquals("still in chapter 5", 4, f.layoutCore.getChapIndexCur());

            // Chapter 6 is not saved on disk, and the backend refuses its download with 402.
            assertFalse(new File(PATH.getSerializedEpubChapPathName(10005, 6)).exists());
            assertTrue(fetch(base + "/api/chapter/download?bid=10005&cid=6").contains("402"));
        } finally {
            server.BackendServer.stop();
            System.clearProperty("ireader.server.url");
        }
    }

    @Test
    public void onlyABookOpenedFromElsewhereAsksToJoinTheShelfOnExit() throws Exception {
        shelve(writeBook("Shelved"), 0, 1);
        ActivityController<Activity_BookBrowser_TXT> c = openFromShelf();
        // Fifteen seconds of looper time count as reading time before the exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));   // read for a while
        // A pause and a resume are run before the exit, like leaving and coming back.
        c.pause().resume();
        reader(c).onBackPress();
        idle();
        assertTrue("a book on the shelf closes at once", c.get().isFinishing());

        c = open(writeBook("Exit"));                                          // a file from elsewhere
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));   // read on, no pause
        // Before the exit only the shelved book is on the shelf: the file opened from elsewhere
        // isn't added yet.
        assertEquals(1, com.torbedor.iReader.DB.DBAdapter.getInstance().queryShelfRootItems().getCount());
        reader(c).onBackPress();
        idle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the prompt shows, the reader stays open; it closes only after the prompt's answer.
        assertFalse(c.get().isFinishing());
        android.widget.TextView add = prompt.findViewById(com.vellelor.iReaderFree.R.id.Id_right_btn);
        assertEquals("Add", add.getText().toString());
        com.torbedor.iReader.tools.Util.resetLastClickTime();   // a click left by an earlier test is no double tap
        add.performClick();
        idle();
        assertTrue(c.get().isFinishing());
        // Confirming "Add" puts the file on the shelf, raising the root item count from 1 to 2.
        assertEquals("now on the shelf", 2, com.torbedor.iReader.DB.DBAdapter.getInstance().queryShelfRootItems().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aBookFromElsewhereLeftAtTheExitPromptStaysOffTheShelfAtTheNextStart() throws Exception {
        new BookShelfFragmentTest().freshShelf();
        // A text/plain VIEW intent with a file URI, as another app would send it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(writeBook("Left")), "text/plain");
        // Welcome is launched with the view intent and agreed, and the shelf opened from there.
        com.torbedor.iReader.bookshelf.ui.ActivityBookShelf main = BookShelfFragmentTest.openShelf(
                com.vellelor.iReader.ui.activity.WelcomeActivityTest.launchAndAgree(view, Duration.ofMillis(200)), false);
        // Started activities are skipped until the TXT reader's intent.
        Intent read = shadowOf(main).getNextStartedActivity();
        while (!Activity_BookBrowser_TXT.class.getName().equals(read.getComponent().getClassName())) {
            read = shadowOf(main).getNextStartedActivity();
        }
        ActivityController<Activity_BookBrowser_TXT> c = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, read).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));   // read for a while
        reader(c).onBackPress();
        idle();
        // The prompt's left button is "Exit", which leaves without adding the book.
        android.widget.TextView exit = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.vellelor.iReaderFree.R.id.Id_left_btn);
        assertEquals("Exit", exit.getText().toString());
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(exit);
        assertTrue(c.get().isFinishing());

        // relaunch starts the app again from the welcome screen, and the shelf is opened.
        main = BookShelfFragmentTest.openShelf(com.vellelor.iReader.ui.activity.WelcomeActivityTest.relaunch(), false);  // the next start
        android.view.ViewGroup grid = BookShelfFragmentTest.find(main.getWindow().getDecorView(), com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf.class);
        for (int i = 0; i < grid.getChildCount(); i++) {                      // the empty shelf's cell is invisible
            View cell = grid.getChildAt(i);
            // Only shown cells count, since an empty shelf keeps an invisible cell that may still
            // carry text.
            assertFalse("not on the shelf", cell.isShown() && "Left".equals(BookShelfFragmentTest.title(cell)));
        }
    }

    @Test
    public void footerClockTicksWhileTheBookIsShown() throws Exception {
        String path = shelve(writeBook("Clock"), 0, 1);
        ActivityController<Activity_BookBrowser_TXT> c = openFromShelf();
        record.ReadTimeRecorder minutes = record.ReadTimeRecorder.getInstance();
        // Minutes are read per book path and type 0, starting from the value already stored.
        int before = minutes.getMinutes(path, 0);
        // Each system TIME_TICK while the reader is resumed adds one minute to the book.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(before + 1, minutes.getMinutes(path, 0));
        c.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // Ticks are not counted while the reader is paused.
        assertEquals("not while paused", before + 1, minutes.getMinutes(path, 0));
        c.resume();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // After resume the ticks count again: one before the pause and one now make +2.
        assertEquals(before + 2, minutes.getMinutes(path, 0));
    }

    @Test
    public void aTextFileFromAnotherAppOpensInTheReader() throws Exception {
        File book = writeBook("Shared");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(book), "text/plain");
        // The package manager resolves the VIEW intent to WelcomeActivity, so a file from another
        // app goes through the welcome screen first.
        android.content.pm.ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo;
        assertEquals(com.vellelor.iReader.ui.activity.WelcomeActivity.class.getName(), target.name);
        Intent shelf = com.vellelor.iReader.ui.activity.WelcomeActivityTest.launchAndAgree(view, Duration.ofMillis(200));
        com.torbedor.iReader.bookshelf.ui.ActivityBookShelf main =
                Robolectric.buildActivity(com.torbedor.iReader.bookshelf.ui.ActivityBookShelf.class, shelf).setup().get();
        Intent read = null;
        // Up to 20 rounds of idling are run, each taking the next activity the shelf started,
        // until the TXT reader's intent turns up.
        for (int i = 0; i < 20 && (read == null || !Activity_BookBrowser_TXT.class.getName().equals(read.getComponent().getClassName())); i++) {
            idle();
            read = shadowOf(main).getNextStartedActivity();
        }
        ActivityController<Activity_BookBrowser_TXT> c = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, read).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(c.get().isFinishing());
        assertTrue(reader(c).layoutCore.getPageContent().startsWith("第一章 Dawn"));
    }

    @Test
    public void aBookWhoseFileIsGoneClosesAtOnce() throws Exception {
        File gone = new File(PATH.getBookDir(), "Gone.txt");
        // The file is deleted so it is surely absent; a missing file makes delete return false,
        // which is ignored.
        gone.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, gone.getAbsolutePath());
        // Only create and start are run, since the activity finishes before it can be resumed.
        ActivityController<Activity_BookBrowser_TXT> c = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).create().start();
        assertTrue(c.get().isFinishing());
        // stop and destroy finish the lifecycle of the activity that never resumed.
        c.stop().destroy();                                                   // finished while starting: never resumed
    }

    /** The bottom item of the read menu with menu id id. */
    private static View menuItem(View root, int id) {
        // Unlike tagged, only menu-item tags match here; plain Integer tags are ignored.
        Object t = root.getTag();
        if (t instanceof com.torbedor.iReader.ui.extension.pop.item.MenuItem
                && ((com.torbedor.iReader.ui.extension.pop.item.MenuItem) t).mId == id) {
            return root;
        }
        // The instanceof check in the loop condition means a leaf view ends the loop at once. The
        // first match, depth-first, is returned.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = menuItem(((android.view.ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the settings window from the read menu of the open book. */
    private static com.torbedor.iReader.ui.window.WindowReadMenuSetting settings(BookBrowserFragment f) {
        // A tap at the page's middle opens the read menu, and menu item 1 opens the settings
        // window under the second window id.
        float mid = f.bookView.getWidth() / 2f;
        touch(f.bookView, mid, mid);
        idle();
        menuItem(f.readMenuBar, 1).performClick();                  // "设置"
        idle();
        return (com.torbedor.iReader.ui.window.WindowReadMenuSetting) f.mControl.getWindow(900000001);
    }

    /** Opens the settings window by touches: the page's middle, then "设置". */
    private static com.torbedor.iReader.ui.window.WindowReadMenuSetting settingsByTouch(BookBrowserFragment f) {
        // The same path as settings, but by screen taps instead of touch and performClick.
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);
        idle();
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(menuItem(f.readMenuBar, 1));
        idle();
        return (com.torbedor.iReader.ui.window.WindowReadMenuSetting) f.mControl.getWindow(900000001);
    }

    /** A tap on the page during auto page-turn opens its window; the word of 滚屏/覆盖 marked there. */
    private static View autoScrollWindowByTouch(BookBrowserFragment f, String marked) {
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);
        idle();
        View window = f.mControl.getWindow(900000001);
        // The type label marks the active word with a ForegroundColorSpan. The text under the
        // first such span must equal marked, and a label without a span fails at [0].
        android.text.Spanned type = (android.text.Spanned) ((android.widget.TextView)
                window.findViewById(com.vellelor.iReaderFree.R.id.menu_auto_scroll_page_type_id)).getText();
        Object span = type.getSpans(0, type.length(), android.text.style.ForegroundColorSpan.class)[0];
        assertEquals(marked, type.subSequence(type.getSpanStart(span), type.getSpanEnd(span)).toString());
        return window;
    }

    /** 设置's 更多设置, touched, opens the reader's settings screen; its lists show the entries of the stored values. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void moreSettingsOpensTheReaderSettingsScreen() throws Exception {
        shelve(writeBook("More"), 0, 1);
        ActivityController<Activity_BookBrowser_TXT> c = openFromShelf();
        com.torbedor.iReader.ui.window.WindowReadMenuSetting menu = settingsByTouch(reader(c));
        // Earlier starts are cleared so the next for-result start is the one the "more settings"
        // tap causes.
        shadowOf(c.get()).clearNextStartedActivities();
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(menu.goSettingLayout);    // 更多设置
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(com.torbedor.iReader.setting.ui.ActivityReaderSetting.class.getName(), open.intent.getComponent().getClassName());
        com.torbedor.iReader.setting.ui.ActivityReaderSetting screen = Robolectric.buildActivity(
                com.torbedor.iReader.setting.ui.ActivityReaderSetting.class, open.intent).setup().get();
        idle();
        com.torbedor.iReader.setting.ui.FragmentSettingDefault page = (com.torbedor.iReader.setting.ui.FragmentSettingDefault)
                screen.getFragmentManager().findFragmentById(android.R.id.widget_frame);
        for (android.preference.ListPreference list : new android.preference.ListPreference[]{page.screenCloseTimePref,
                page.restTimePref, page.progressStylePref, page.progressModePref}) {
            // Each list's summary must equal the entry of its stored value, so none is left blank
            // or shows the raw value.
            assertTrue(list.getKey() + " shows its value's entry", list.getEntry() != null && list.getEntry().equals(list.getSummary()));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void autoReadingFromTheSettingsMenuPagesOnUntilStopped() throws Exception {
        try {
            shelve(writeBook("Auto"), 0, 1);
            BookBrowserFragment f = reader(openFromShelf());
            String autoPage = com.torbedor.iReader.ui.window.WindowReadMenuSetting.TAG_AUTO_PAGE;
            // Without ad-free time, the auto-page tap only closes the menu.
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(settingsByTouch(f).findViewWithTag(autoPage));
            idle();
            assertFalse(f.mControl.isShowing(900000001));              // the menu goes, nothing starts
            assertFalse(f.layoutCore.mIsAutoScrolling);
            // auto reading is open while ad-free time (earned by a reward video) runs
            autoread.AutoReadConfig.getInstance().setEndTime(System.currentTimeMillis() + 3600000L);
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(settingsByTouch(f).findViewWithTag(autoPage));
            idle();
            assertTrue(f.layoutCore.mIsAutoScrolling);
            assertTrue(f.isAutoReading);
            int start = f.layoutCore.getPageIndexCur();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            int later = f.layoutCore.getPageIndexCur();
            // Three seconds of looper time must move the page forward.
            assertTrue(start + " -> " + later, later > start);            // it pages on by itself

            View window = autoScrollWindowByTouch(f, "滚屏");              // its window holds the paging
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // While the auto-scroll window is open the page holds still for another three seconds.
            assertEquals(later, f.layoutCore.getPageIndexCur());
            // Each tap on the type label switches between the two words, which the next window
            // check reads.
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(window.findViewById(com.vellelor.iReaderFree.R.id.menu_auto_scroll_page_type_id));
            idle();
            window = autoScrollWindowByTouch(f, "覆盖");
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(window.findViewById(com.vellelor.iReaderFree.R.id.menu_auto_scroll_page_type_id));
            idle();
            window = autoScrollWindowByTouch(f, "滚屏");
            later = f.layoutCore.getPageIndexCur();
            // The window's quit control is checked by its label before it is tapped.
            assertEquals("退出自动翻页", ((android.widget.TextView) window.findViewById(com.vellelor.iReaderFree.R.id.Id_read_menu_quit_autoread_tv)).getText().toString());
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(window.findViewById(com.vellelor.iReaderFree.R.id.Id_read_menu_quit_autoread_tv));
            idle();                                                        // its quit: paging ends
            assertFalse(f.layoutCore.mIsAutoScrolling);
            assertFalse(f.isAutoReading);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // After quitting, three more seconds leave the page where it was.
            assertEquals(later, f.layoutCore.getPageIndexCur());
        } finally {
            autoread.AutoReadConfig.getInstance().setEndTime(0);
        }
    }

    /** The read menu's > beside the progress bar reaches the next chapter and stays there; < comes back, and on the first chapter says so; 进度's > shows the chapter it reaches. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theProgressStepsMoveOneChapter() throws Exception {
        shelve(writeBook("Step"), 0, 1);
        BookBrowserFragment f = reader(openFromShelf());
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);
        idle();
        android.view.ViewGroup jump = f.readMenuBar.findViewById(com.vellelor.iReaderFree.R.id.read_jump_group_id);
        // The step group's child 2 is ">" and child 0 is "<"; each moves one whole chapter.
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(jump.getChildAt(2));      // >
        idle();
        assertEquals(1, f.layoutCore.getChapIndexCur());
        assertTrue(f.layoutCore.getPageContent(), f.layoutCore.getPageContent().startsWith("第二章 Noon"));
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(jump.getChildAt(0));      // <
        idle();
        assertEquals(0, f.layoutCore.getChapIndexCur());
        assertTrue(f.layoutCore.getPageContent(), f.layoutCore.getPageContent().startsWith("第一章 Dawn"));
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(jump.getChildAt(0));      // < on the first chapter says so
        // "<" on the first chapter shows the read_pre_Chap_frist toast instead of moving.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist), ShadowToast.getTextOfLatestToast());
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(menuItem(f.readMenuBar, 6));     // 进度: its > shows the chapter reached
        idle();
        View progress = f.mControl.getWindow(900000001);
        // Child 2 of the progress window's Line_SeekBar is its ">" step.
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(BookShelfFragmentTest.find(progress, com.torbedor.iReader.View.box.Line_SeekBar.class).getChildAt(2));
        idle();
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        progress.findViewsWithText(shown, "第二章 Noon", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, f.layoutCore.getChapIndexCur());
        // The progress window shows the reached chapter's title once, and the reader is in chapter
        // index 1.
        assertEquals(1, shown.size());
    }

    /** 设置's 护眼: without the overlay permission a touch opens its page, and back without it 护眼 is off;
     *  with it a touch stores the flag, marks the switch and starts the screen's tint; a second undoes them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void protectEyesInTheSettingsTurnsTheTintOnAndOff() throws Exception {
        shelve(writeBook("Eyes"), 0, 1);
        ActivityController<Activity_BookBrowser_TXT> c = openFromShelf();
        BookBrowserFragment f = reader(c);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The eye-care switch is found by its text inside the settings window's brightness view.
        settingsByTouch(f).brightSettingView.findViewsWithText(found, "护眼", View.FIND_VIEWS_WITH_TEXT);
        View eyes = found.get(0);
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Started activities and services are cleared so the checks below see only what these taps
        // start.
        app.clearNextStartedActivities();
        app.clearStartedServices();
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(eyes);
        Intent page = app.getNextStartedActivity();
        // Without overlay permission the tap opens the system overlay-permission page for this
        // app's package.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + c.get().getPackageName(), page.getDataString());
        // The lifecycle is run as a return from that page with the permission still not granted.
        c.pause().stop().restart().start().resume();                  // back, not granted
        idle();
        assertFalse(com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        assertFalse(eyes.isSelected());
        assertEquals(null, app.getNextStartedService());                 // no tint
        // With overlay permission, a tap stores the flag, selects the switch and starts
        // ScreenFilterService; a second tap stops it.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        String filter = com.torbedor.iReader.service.ScreenFilterService.class.getName();
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(eyes);
        assertTrue(com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        assertTrue(eyes.isSelected());
        assertEquals(filter, app.getNextStartedService().getComponent().getClassName());
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(eyes);
        assertFalse(com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        assertFalse(eyes.isSelected());
        assertEquals(filter, app.getNextStoppedService().getComponent().getClassName());
    }

    /** Whether the reader started the rest reminder since the last look. */
    private static boolean restReminderStarted(Activity_BookBrowser_TXT a) {
        boolean started = false;
        // Every activity started since the last call is drained, so each check sees only new
        // starts.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            started |= Activity_RestMinder.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void restReminderOpensAfterTheSetReadingTime() throws Exception {
        // A one-minute rest time; finally sets it back to 0, which turns it off.
        new com.torbedor.iReader.read.Config.ConfigChanger().restMindTimeTo(1);     // one minute
        try {
            ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Rest"));
            // At 55 s no reminder is started, and at 65 s one is. Another 50 s (115 s) starts
            // none, and 10 more (125 s) starts the next, about a minute after the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
            assertFalse(restReminderStarted(c.get()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(restReminderStarted(c.get()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));    // and again a minute later
            assertFalse(restReminderStarted(c.get()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(restReminderStarted(c.get()));
        } finally {
            new com.torbedor.iReader.read.Config.ConfigChanger().restMindTimeTo(0);
        }
    }

    @Test
    public void fontSizeAndThemePickedInTheSettingsAreKept() throws Exception {
        com.torbedor.iReader.read.Config.Config_Read read = com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig();
        String theme = read.mUseTheme;
        File book = writeBook("Look");
        ActivityController<Activity_BookBrowser_TXT> c = open(book);
        com.torbedor.iReader.ui.window.WindowReadMenuSetting menu = settings(reader(c));
        // The starting font size is read from the menu's label and restored in finally.
        int size = Integer.parseInt(menu.fontSizeText.getText().toString());
        try {
            menu.findViewById(com.vellelor.iReaderFree.R.id.Id_read_menu_add_fontsize).performClick();
            // The third theme child is the green background; the next line checks its key.
            menu.themeContainer.getChildAt(2).performClick();
            idle();
            assertEquals(size + 1, read.buildRenderConfig().getFontSize());
            assertEquals("theme_bg_green", read.mUseTheme);
            reader(c).onBackPress();
            c.pause().stop().destroy();

            BookBrowserFragment again = reader(open(book));
            // If the fee presenter is showing over the page on reopen, it is dismissed so the menu
            // touches reach the page.
            if (BookBrowserFragment.getFeePresenter(again) != null && BookBrowserFragment.getFeePresenter(again).isShowing()) {
                BookBrowserFragment.getFeePresenter(again).dismiss();     // a guide over the page
            }
            menu = settings(again);                                     // the next opening shows them
            assertEquals(String.valueOf(size + 1), menu.fontSizeText.getText().toString());
            assertEquals("theme_bg_green", menu.selectedThemeKey);
        } finally {
            // The font size and theme are restored so later tests read the default settings.
            new com.torbedor.iReader.read.Config.ConfigChanger().sizeTo(size);
            new com.torbedor.iReader.read.Config.ConfigChanger().themeTo(theme, false);
        }
    }

    @Test
    public void listeningFromTheReadMenuShowsItsNotificationAndReadsOn() throws Exception {
        // a new process: no store of an earlier test's app (its day's free listening already used)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.torbedor.iReader.DB.SPHelperTemp.class, "sInstance", null);
        ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Listen"));
        BookBrowserFragment f = reader(c);
        float mid = f.bookView.getWidth() / 2f;
        touch(f.bookView, mid, mid);
        idle();
        com.torbedor.iReader.tools.Util.resetLastClickTime();
        assertFalse("no 听 of an audio edition the book lacks", f.readMenuBar.tingButton.isShown());
        // The listen control is found by the Integer tag 9, not by a menu item, which the next
        // line checks.
        View listen = tagged(f.readMenuBar, 9);                        // "听书" over the bottom bar
        assertEquals(9, listen.getTag());
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(listen);
        idle();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent shown = shadowOf(app).getNextStartedService();
        // Started services are skipped until the TTS service's ACTION_SHOW intent, which carries
        // the book's title.
        while (shown != null && !com.torbedor.iReader.read.Tts.TTSService.ACTION_SHOW.equals(shown.getAction())) {
            shown = shadowOf(app).getNextStartedService();
        }
        assertEquals("Listen", shown.getStringExtra("title"));
        // The service is built from that intent and started so it posts its notification.
        Robolectric.buildService(com.torbedor.iReader.read.Tts.TTSService.class, shown).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertFalse("the listening notification shows", shadowOf(nm).getAllNotifications().isEmpty());
        // Two minutes of looper time let the voice read on and turn the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue("the reader pages on with the voice", f.layoutCore.getPageIndexCur() > 0);
        f.mTTSControl.stopPlay(com.torbedor.iReader.Platform.Collection.behavior.BID.TTSStopBy.menu, true);
    }

    @Test
    public void brightnessStepInTheSettingsLightsTheScreen() throws Exception {
        com.torbedor.iReader.read.Config.Config_Read read = com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig();
        float brightness = read.mBrightness;
        boolean auto = read.mEnableAutoBrightness;
        try {
            ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Bright"));
            com.torbedor.iReader.View.box.Line_BrightSetting bar = settings(reader(c)).brightSettingView;
            int value = bar.getValue();
            ((android.view.ViewGroup) bar).getChildAt(2).performClick();  // "+" beside the bar
            assertEquals(value + 1, bar.getValue());
            // The window brightness is the bar value divided by 100: a value of 50 becomes 51,
            // which sets 0.51.
            assertEquals((value + 1) / 100f, c.get().getWindow().getAttributes().screenBrightness, 0.001f);
        } finally {
            // Brightness and the auto-brightness switch are restored to their earlier values.
            new com.torbedor.iReader.read.Config.ConfigChanger().brightnessTo(brightness);
            new com.torbedor.iReader.read.Config.ConfigChanger().enableAutoBrightness(auto);
        }
    }

    @Test
    public void searchKeyOpensTheSearchAndAHitJumpsThere() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Find"));
        BookBrowserFragment f = reader(c);
        // A search key down and up open the search window, which these tests read under a separate
        // window id.
        c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_SEARCH));
        c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_SEARCH));
        idle();
        View search = f.mControl.getWindow(800000000);
        ((android.widget.EditText) search.findViewById(com.vellelor.iReaderFree.R.id.search_edit_id)).setText("dusk line");
        search.findViewById(com.vellelor.iReaderFree.R.id.search_tv).performClick();
        idle();
        // The first list found in the search window holds the hits; item 0 is the only hit for
        // "dusk line".
        findList(search).performItemClick(null, 0, 0);              // the only hit
        idle();
        // Index 2 is the third chapter, the one holding "dusk line".
        assertEquals(2, f.layoutCore.getChapIndexCur());
        assertTrue(f.layoutCore.getPageContent(), f.layoutCore.getPageContent().contains("dusk line"));
    }

    /** On a phone the read menu and its windows show their controls: the progress bar's steps (< and >), the settings' page-turn rows (a touch turns pages so), the listening panel's exit, the search's 搜索. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theReadMenuWindowsShowTheirControlsOnAPhone() throws Exception {
        com.torbedor.iReader.read.Config.Config_Read read = com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig();
        int effect = read.mBookEffectMode;
        try {
            shelve(writeBook("Phone"), 0, 1);
            ActivityController<Activity_BookBrowser_TXT> c = openFromShelf();
            BookBrowserFragment f = reader(c);
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);        // the page's middle: the menu
            idle();
            // 48 dp in pixels for this screen's density; rows must be at least this tall.
            float dp48 = 48 * f.getResources().getDisplayMetrics().density;
            for (int id : new int[]{5, 6, 1, 3, 7, 9, 14}) {
                android.view.ViewGroup item = (android.view.ViewGroup) menuItem(f.readMenuBar, id);
                android.widget.TextView word = (android.widget.TextView) item.getChildAt(1);
                // Each item needs an icon background with height and a one-line label that ends
                // inside the item.
                assertTrue(word.getText() + " has an image and one line of words", item.getChildAt(0).getBackground() != null
                        && item.getChildAt(0).getHeight() > 0 && word.getLineCount() == 1 && word.getBottom() <= item.getHeight());
            }
            android.view.ViewGroup jump = f.readMenuBar.findViewById(com.vellelor.iReaderFree.R.id.read_jump_group_id);
            // The labels of step children 0 and 2 joined must read "<>".
            assertEquals("the progress bar's steps show a word", "<>", ((android.widget.TextView) jump.getChildAt(0)).getText().toString()
                    + ((android.widget.TextView) jump.getChildAt(2)).getText());
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(menuItem(f.readMenuBar, 1)); // "设置"
            idle();
            View settings = f.mControl.getWindow(900000001);
            for (int id : new int[]{com.vellelor.iReaderFree.R.id.pageturn_effect_full_id, com.vellelor.iReaderFree.R.id.pageturn_effect_null_id,
                    com.vellelor.iReaderFree.R.id.pageturn_effect_page_id, com.vellelor.iReaderFree.R.id.pageturn_effect_scroll_id}) {
                android.widget.TextView row = settings.findViewById(id);
                assertTrue(row.getText() + " has a height and a word", row.getHeight() > 0 && row.getText().length() > 0);
            }
            // The row is chosen from the stored mode. After the tap, the stored mode must equal
            // that row's tag and the row must be selected.
            View turn = settings.findViewById(effect == 2 ? com.vellelor.iReaderFree.R.id.pageturn_effect_null_id
                    : com.vellelor.iReaderFree.R.id.pageturn_effect_full_id);
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(turn);
            idle();
            assertEquals(turn.getTag(), read.mBookEffectMode);
            assertTrue(turn.isSelected());
            c.get().onBackPressed();                                           // the settings go
            idle();

            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.bookView);
            idle();
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(menuItem(f.readMenuBar, 9)); // "听书": the listening panel
            idle();
            // The listening panel opens under its own window id and must close from its exit
            // control.
            assertTrue(f.mControl.isShowing(900000004));
            assertTrue("the timer's time is a row", f.mControl.getWindow(900000004).findViewById(com.vellelor.iReaderFree.R.id.tts_timeout_str).getHeight() >= dp48);
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(f.mControl.getWindow(900000004).findViewById(com.vellelor.iReaderFree.R.id.tts_exit));
            idle();
            assertFalse("its exit closes it", f.mControl.isShowing(900000004));

            c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_SEARCH));
            c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_SEARCH));
            idle();
            View search = f.mControl.getWindow(800000000);
            ((android.widget.EditText) search.findViewById(com.vellelor.iReaderFree.R.id.search_edit_id)).setText("line");
            View go = search.findViewById(com.vellelor.iReaderFree.R.id.search_tv);
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(go);  // "搜索"
            idle();
            android.widget.ListView hits = findList(search);
            // "line" has many hits in this book, so the list must show more than one row, each at
            // least 48 dp tall.
            assertTrue("the hits are listed in rows", hits.getCount() > 1 && hits.getHeight() > 0 && hits.getChildAt(0).getHeight() >= dp48);
            int[] at = new int[2];
            go.getLocationInWindow(at);
            // The search button's bottom must stay within the root view's height.
            assertTrue("搜索 stays on the screen", go.isShown() && at[1] + go.getHeight() <= go.getRootView().getHeight());

            ((android.widget.EditText) search.findViewById(com.vellelor.iReaderFree.R.id.search_edit_id)).setText("zzzqqq");
            com.vellelor.iReader.ui.activity.WelcomeActivityTest.tapOnScreen(go);  // a word the book does not hold
            idle();
            android.widget.TextView none = search.findViewById(com.vellelor.iReaderFree.R.id.tv_prompt);
            none.getLocationInWindow(at);
            // For a word the book doesn't hold, the prompt must name it and fit on the screen.
            assertTrue("the no-result block says so: " + none.getText(), none.isShown() && none.getText().toString().contains("zzzqqq")
                    && none.getHeight() > 0 && at[1] >= 0 && at[1] + none.getHeight() <= none.getRootView().getHeight());
        } finally {
            // The page-turn effect is restored for later tests.
            new com.torbedor.iReader.read.Config.ConfigChanger().turnBookEffectTo(effect, false);
        }
    }

    @Test
    public void backWithARecordedBookPendingOpensThatBook() throws Exception {
        File recorded = writeBook("Recorded");
        // The recorded book is shelved under id 7007, the id given to the recommendation manager
        // below.
        shelve(recorded, 7007, 1);
        BookBrowserFragment f = reader(open(writeBook("Recommended")));
        com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager rec = com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager.getInstance();
        try {
            // With a recorded book id pending, back from this book opens the recorded one.
            rec.setRecordBookId(7007);                        // left for a recommended book: back goes back to it
            f.onBackPress();
            idle();
            org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent next = app.getNextStartedActivity();
            // Started activities are skipped until one carries the recorded book's path.
            while (next != null && !recorded.getAbsolutePath().equals(next.getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH))) {
                next = app.getNextStartedActivity();
            }
            assertTrue("the recorded book opens", next != null);
        } finally {
            // finally calls setOpenBookId(null) on the manager singleton.
            rec.setOpenBookId(null);
        }
    }

    @Test
    public void theReadEndBannerHidesOnAnAssetBookAndShowsAgain() throws Exception {
        BookBrowserFragment f = reader(open(writeBook("Banner")));
        // The stub ad proxy allows only the READEND position.
        f.adProxy = new com.torbedor.iReader.module.proxy.AdProxy() {
            @Override
            public boolean isShowAd(android.os.Bundle param) {
                return "READEND".equals(param.getString("position_id"));
            }
        };
        f.showReadEndAd();
        assertEquals(View.VISIBLE, f.readEndAdContainer.getVisibility());
        BookBrowserFragment.setAssetBook(f, true);
        f.showReadEndAd();
        // On an asset book the read-end banner container is hidden, and clearing the flag shows it
        // again.
        assertEquals(View.GONE, f.readEndAdContainer.getVisibility());
        BookBrowserFragment.setAssetBook(f, false);
        f.showReadEndAd();
        assertEquals(View.VISIBLE, f.readEndAdContainer.getVisibility());
    }

    @Test
    public void theScreenDirectionItemTurnsToLandscapeAndBack() throws Exception {
        // the turn is for ad-free reading time, earned by a reward video (which has no fill here)
        autoread.AutoReadConfig.getInstance().setEndTime(System.currentTimeMillis() + 3600_000L);
        try {
            ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Turned"));
            // One tap asks for landscape and the next for portrait again.
            settings(reader(c)).orientationText.performClick();
            idle();
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
            settings(reader(c)).orientationText.performClick();
            idle();
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
        } finally {
            autoread.AutoReadConfig.getInstance().setEndTime(0);
            // The screen direction is set back to 0 for later tests.
            new com.torbedor.iReader.read.Config.ConfigChanger().screenDirectionTo(0);
        }
    }

    @Test
    public void deletingAPageIdeaTheReaderDoesNotHoldLeavesItOpen() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> c = open(writeBook("Ideas"));
        // A delete for an idea the reader doesn't hold; the reader must stay open.
        com.torbedor.iReader.plugin.PluginRely.sendLocalBroadcast(new Intent("dj.action.topic.PERCENT.idea.del")
                .putExtra("param_comment_book_id", reader(c).getBookIdText()).putExtra("param_comment_idea_unique", "idea-from-the-server"));
        idle();
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void turningTheIdeasOnAgainRedrawsALoadedChapter() throws Exception {
        BookBrowserFragment f = reader(open(writeBook("IdeasOn")));
        // Chapter 1's ideas are loaded first, so update finds a loaded chapter.
        f.ideaManager.loadChapter(1, null);
        final java.util.ArrayList<Integer> redrawn = new java.util.ArrayList<>();
        // The callback's books are collected, and must be exactly this fragment's book index.
        f.ideaManager.update(1, (needRefresh, books) -> redrawn.addAll(books));
        idle();
        assertEquals(java.util.Collections.singletonList(BookBrowserFragment.getBookIndex(f)), redrawn);
    }

    /**
     * Depth-first, returning the first ListView under root, or null if none.
     */
    public static android.widget.ListView findList(View root) {
        if (root instanceof android.widget.ListView) return (android.widget.ListView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
