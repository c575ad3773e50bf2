/*
 * Runs the shelf's sync features against a fresh test backend: pull-to-refresh bringing a
 * signed-in user's backed-up books onto the shelf, the cold-start recommendation pop-up and
 * banner, the bar offering backed-up books missing from the shelf, and the cap on recommended
 * books kept on the shelf. The account is switched by copying an AccountInfo into Account's
 * private userInfo and calling its updateUrlParam, and the account in place before each test is
 * restored afterwards. Books are seeded through the backend's /api/shelf/add endpoint and
 * BookShelfFragmentTest helpers. The pause helper alternates real sleeps with looper time because
 * records and shelf reads finish on other threads.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountInfo;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.bookshelf.ui.ViewHeadLayout;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.BottomTabView;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.BackendServer;
import server.TestBackend;

/** Pulling the shelf down fetches the signed-in user's shelf records (BackendServer) onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRecordManagerTest {

    /**
     * Backend root address, built from the port that startFresh returns.
     */
    private String base;
    /**
     * Copy of the account taken before each test and written back in stopServer, so the user
     * signed in here does not carry into later tests.
     */
    private final AccountInfo before = new AccountInfo();

    @Before
    public void startServer() throws Exception {
        base = "http://127.0.0.1:" + TestBackend.startFresh();
        new BookShelfFragmentTest().freshShelf();
        // a new process reports no sync result until a sync asks for it
        ShelfRecordManager.getInstance().disableSyncDialog();
        before.copyFrom(ReflectionHelpers.getField(Account.getInstance(), "userInfo"));
    }

    @After
    public void stopServer() {
        signIn(before);
        BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    /**
     * Changes the signed-in user without the backend. The live userInfo object is overwritten in
     * place, and Account's private updateUrlParam is called afterwards.
     */
    private static void signIn(AccountInfo info) {
        ((AccountInfo) ReflectionHelpers.getField(Account.getInstance(), "userInfo")).copyFrom(info);
        ReflectionHelpers.callInstanceMethod(Account.getInstance(), "updateUrlParam");
    }

    /**
     * One waiting step: a 50 ms real sleep, then 200 ms of main-looper time. Callers loop it under
     * their own round limits.
     */
    private static void pause() throws InterruptedException {
        Thread.sleep(50); // the records come, and the shelf is re-read, on threads of their own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pullToRefreshBringsTheServersShelfBooksOntoTheShelf() throws Exception {
        Intent start = WelcomeActivityTest.launchAndAgree();
        AccountInfo user = new AccountInfo();
        user.userName = "shelfsync";
        user.userId = "77";
        user.userKen = "ken";
        signIn(user);
        // Records book 10002 on the backend shelf for shelfsync; the response is read in full and
        // discarded.
        try (InputStream in = new java.net.URL(base + "/api/shelf/add?bid=10002&usr=shelfsync").openStream()) {
            in.readAllBytes();
        }
        BookShelfFragmentTest.addBook("Alpha", 0f);
        // an online book the shelf knows with 20 chapters; the server has 30 now
        BookItem serial = DBAdapter.getInstance().queryBook(BookShelfFragmentTest.addBook("山河远行记", 0f));
        serial.mBookID = 10001;
        serial.mTotalChapCount = 20;
        DBAdapter.getInstance().updateBook(serial);
        // Selects the grid shelf, so the ViewGridBookShelf looked up later is the view showing the
        // books.
        SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class,
                start.putExtra("navPosition", 0)).setup();
        for (int i = 0; i < 10; i++) {
            pause();
        }

        SmartRefreshLayout pull = BookShelfFragmentTest.find(shelf.get().getWindow().getDecorView(), SmartRefreshLayout.class);
        pull.autoRefresh();
        // Waits, up to 100 pause rounds, until the download has ended and book 10002 is in the
        // database.
        for (int i = 0; i < 100 && (ShelfRecordManager.getInstance().isDownloading()
                || DBAdapter.getInstance().queryBookID(10002) == null); i++) {
            pause();
        }
        assertEquals("星海归途", DBAdapter.getInstance().queryBookID(10002).mName);
        // the new-chapter check's end message reaches the shelf, which ends the pull
        for (int i = 0; i < 40 && pull.getState() != RefreshState.None; i++) {
            pause();
        }
        assertEquals(RefreshState.None, pull.getState());
        assertTrue(ShadowToast.showedToast("1本书有更新"));

        // the shelf is read again when it is shown again
        shelf.pause().resume();
        ViewGridBookShelf grid = BookShelfFragmentTest.find(shelf.get().getWindow().getDecorView(), ViewGridBookShelf.class);
        int books = DBAdapter.getInstance().queryALLBook().size(); // with the cold start's recommended book
        for (int i = 0; i < 40 && grid.getChildCount() < books; i++) {
            pause();
        }
        assertEquals(books, grid.getChildCount());
    }

    /**
     * Covers the cold start's RecBookDialog and the size of its close button, the head banner's
     * text and contrast, and the recommended book joining the shelf.
     */
    @Test
    public void aColdStartShowsTheHeadsBannerAndTheShelfsRecommendations() throws Exception {
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.launchAndAgree()).setup().get();
        pause();
        // the user goes to the shelf, the first tab
        BookShelfFragmentTest.find(activity.getWindow().getDecorView(), BottomTabView.class).performClick();
        ArrayList<View> recommended = new ArrayList<>();
        // The dialog may appear late, so each round checks whether the latest dialog is a
        // RecBookDialog and collects its views showing 山河远行记.
        for (int i = 0; i < 60 && recommended.isEmpty(); i++) {
            pause();
            if (ShadowDialog.getLatestDialog() instanceof RecBookDialog) {
                ShadowDialog.getLatestDialog().getWindow().getDecorView()
                        .findViewsWithText(recommended, "山河远行记", View.FIND_VIEWS_WITH_TEXT);
            }
        }
        assertEquals("the pop-up recommends a book the user has not", 1, recommended.size());
        ArrayList<View> close = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "×", View.FIND_VIEWS_WITH_TEXT);
        // The close target must be at least 48 dp wide, converted to pixels with Util.dipToPixel2.
        assertTrue("a finger's room", close.get(0).getWidth() >= Util.dipToPixel2(48));
        WelcomeActivityTest.tapOnScreen(close.get(0));
        assertFalse("× closes the pop-up", ShadowDialog.getLatestDialog().isShowing());
        // the head's banner shows the book the backend recommends
        ViewHeadLayout head = BookShelfFragmentTest.find(activity.getWindow().getDecorView(), ViewHeadLayout.class);
        assertEquals("山河远行记", head.bookName.getText().toString());
        // The contrast between the text colour and the head's ColorDrawable background must reach
        // 4.5:1, the WCAG AA ratio for normal text; the cast throws if the background is not a
        // plain colour.
        assertTrue("the name reads on the head", androidx.core.graphics.ColorUtils.calculateContrast(head.bookName.getCurrentTextColor(),
                ((android.graphics.drawable.ColorDrawable) head.getBackground()).getColor()) >= 4.5);
        // and the shelf's recommended book joins the shelf
        for (int i = 0; i < 60 && DBAdapter.getInstance().queryBookID(10001) == null; i++) {
            pause();
        }
        assertEquals("山河远行记", DBAdapter.getInstance().queryBookID(10001).mName);
    }

    @Test
    public void afterSignInTheUnsyncedBooksBarOffersToAddTheBackedUpBooks() throws Exception {
        // Book 10002 is backed up for shelfback, and Alpha put on the local shelf, before the
        // start and the sign-in, so after sign-in exactly one backed-up book is missing.
        try (InputStream in = new java.net.URL(base + "/api/shelf/add?bid=10002&usr=shelfback").openStream()) {
            in.readAllBytes();
        }
        BookShelfFragmentTest.addBook("Alpha", 0f);
        Intent start = WelcomeActivityTest.launchAndAgree(); // the start creates ShelfRecordManager; it listens for sign-ins
        AccountInfo user = new AccountInfo();
        user.userId = "78";
        user.userKen = "ken";
        // Signs in through updateAccountInfo rather than the reflection helper, so
        // ShelfRecordManager hears of the sign-in and counts the unsynced books.
        Account.getInstance().updateAccountInfo(user, "shelfback", "", "", null, null, null);
        for (int i = 0; i < 60 && ShelfRecordManager.getInstance().getUnsyncedCount() == 0; i++) {
            pause();
        }
        assertEquals("one backed-up book is not on the shelf", 1, ShelfRecordManager.getInstance().getUnsyncedCount());

        ActivityBookShelf activity = BookShelfFragmentTest.openShelf(start, false);
        View decor = activity.getWindow().getDecorView();
        ArrayList<View> bar = new ArrayList<>();
        // The bar's text carries the unsynced count, here 1.
        decor.findViewsWithText(bar, "Bkshelf synchronization tips: 1", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, bar.size());
        bar.get(0).performClick();
        pause();
        ArrayList<View> add = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(add, "加入书架", View.FIND_VIEWS_WITH_TEXT);
        add.get(0).performClick();
        for (int i = 0; i < 100 && (ShelfRecordManager.getInstance().isDownloading()
                || DBAdapter.getInstance().queryBookID(10002) == null); i++) {
            pause();
        }
        assertNotNull("the backed-up book joins the shelf", DBAdapter.getInstance().queryBookID(10002));
        // Adding the book brings the unsynced count back to 0.
        assertEquals(0, ShelfRecordManager.getInstance().getUnsyncedCount());
    }

    /** The shelf keeps the three newest books it recommended: a cold start's new one takes each older one off the shelf. */
    @Test
    public void theShelfKeepsItsThreeNewestRecommendedBooks() throws Exception {
        Intent start = WelcomeActivityTest.launchAndAgree();
        // Ids 201 to 205 are registered with ShelfRecBookManager in that order, so 201 is the
        // oldest. When 10001 arrives at the cold start, 10001, 205 and 204 remain, and 201 through
        // 203 leave both the shelf and the manager.
        for (int id = 201; id <= 205; id++) { // five books an earlier start recommended, oldest first
            BookItem book = DBAdapter.getInstance().queryBook(BookShelfFragmentTest.addBook("荐" + id, 0f));
            book.mBookID = id;
            DBAdapter.getInstance().updateBook(book);
            app.shelf.ShelfRecBookManager.getInstance().addBookId(id);
        }
        BookShelfFragmentTest.openShelf(start, false);
        for (int i = 0; i < 60 && DBAdapter.getInstance().queryBookID(10001) == null; i++) {
            pause();
        }
        assertNotNull("the new recommended book joins the shelf", DBAdapter.getInstance().queryBookID(10001));
        assertNotNull(DBAdapter.getInstance().queryBookID(205));
        assertNotNull(DBAdapter.getInstance().queryBookID(204));
        for (int id = 201; id <= 203; id++) {
            assertNull("recommended book " + id + " leaves the shelf", DBAdapter.getInstance().queryBookID(id));
            assertFalse(app.shelf.ShelfRecBookManager.getInstance().containsBookId(id));
        }
        // bookTimes holds one entry for each recommended book that is kept.
        assertEquals(3, app.shelf.ShelfRecBookManager.getInstance().bookTimes.size());
    }
}
