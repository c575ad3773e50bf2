package app.redenvelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.BookBrowserFragmentTest;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.detail.ReadPageDetailView;
import gold.GoldTaskManager;
import server.TestBackend;

/**
 * The red envelope of a store book's first page: the detail view shows the book as the backend
 * has it and the envelope the backend's tasks offer; taking it opens the envelope dialog with the
 * coins the backend credited, and with no video to play the double-up grants nothing more; the
 * book reopened before the task's interval offers no envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h640dp")
public class RedEnvelopeDialogTest {

    @After
    public void tearDown() {
        server.BackendServer.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void storeBooksFirstPageEnvelopeCreditsTheServersCoins() throws Exception {
        TestBackend.startFresh();
        new BookShelfFragmentTest().freshShelf(); // a new device: no books of an earlier test's
        Intent start = WelcomeActivityTest.launchAndAgree();
        LoginActivityTest.signIn("13500135000"); // a guest earns nothing
        ActivityBookShelf shelf = BookShelfFragmentTest.openShelf(start, false);
        File file = new File(PATH.getBookDir() + "10001.zyepub"); // the start's recommendation shelves store book 10001
        for (int i = 0; i < 100 && (DBAdapter.getInstance().queryBookID(10001) == null || !file.exists() || !showsTheBook(shelf)); i++) {
            Thread.sleep(50);
            idle();
        }
        BookBrowserFragment f = BookBrowserFragmentTest.reader(BookBrowserFragmentTest.openFromShelf(shelf));
        ReadPageDetailView detail = detail(f);
        assertEquals("山河远行记", detail.titleName.getText().toString());
        int[] cover = new int[2], title = new int[2];
        detail.cover.getLocationInWindow(cover);
        detail.titleName.getLocationInWindow(title);
        assertTrue("the backend's cover shows with a size, beside the title", detail.cover.isShown() && detail.cover.getBitmap() != null
                && detail.cover.getHeight() > 0 && cover[0] + detail.cover.getWidth() <= title[0] && cover[1] <= title[1]);
        assertTrue("the first page offers the envelope", detail.redEnvelopesContainer.isShown());
        assertEquals("the detail page has no text under it", 0, linesDrawn(f));
        int before = coins();
        assertTrue("the book's first open opens the read menu", f.mControl.isShowing(900000000));
        WelcomeActivityTest.tapOnScreen(f.bookView);                    // shut by a tap

        WelcomeActivityTest.tapOnScreen(detail.redEnvelopesContainer);
        for (int i = 0; i < 100 && detail.rewardDialog == null; i++) {
            Thread.sleep(30);
            idle();
        }
        RedEnvelopeDialog dialog = detail.rewardDialog;
        assertTrue(dialog.isShowing());
        int credited = coins();
        assertTrue(credited > before);
        assertEquals("the coins the backend credited", String.valueOf(credited - before), dialog.goldNumView.getText().toString());
        assertFalse("taken", detail.redEnvelopesContainer.isClickable());
        android.view.View panel = dialog.findViewById(com.vellelor.iReaderFree.R.id_2.Id_common_content_layout);
        assertTrue("the coins show inside the dialog's filled panel", panel.getBackground() != null && dialog.goldNumView.getParent() == panel
                && dialog.goldNumView.getHeight() > 0 && dialog.goldNumView.getBottom() <= panel.getHeight());
        assertTrue("立即翻倍 is a button's height", dialog.videoButton.getParent() == panel
                && dialog.videoButton.getHeight() >= Util.dipToPixel2(48) && dialog.videoButton.getBottom() <= panel.getHeight());

        WelcomeActivityTest.tapOnScreen(dialog.closeButton);
        assertFalse("closed by its close button", dialog.isShowing());
        dialog.show();
        Util.resetLastClickTime();
        dialog.videoButton.performClick(); // no video fill
        Thread.sleep(300);
        idle();
        assertEquals("the double-up grants nothing", credited, coins());
        float w = f.bookView.getWidth();
        Util.resetLastClickTime();
        BookBrowserFragmentTest.touch(f.bookView, w * 0.9f, w * 0.9f);  // on to the text
        assertFalse(detail.getRootView().isShown());
        Util.resetLastClickTime();
        BookBrowserFragmentTest.touch(f.bookView, w * 0.1f, w * 0.1f);  // and back to the first page
        assertTrue(detail.getRootView().isShown());
        assertFalse("turning back leaves the read menu shut", f.mControl.isShowing(900000000));

        f.getActivity().finish();
        f = BookBrowserFragmentTest.reader(BookBrowserFragmentTest.openFromShelf(shelf));
        detail = detail(f);
        assertTrue("the reopened book shows its detail page", detail.getRootView().isShown());
        assertFalse("and no envelope before the task's interval", detail.redEnvelopesContainer.isShown());
        Util.resetLastClickTime(); // the shelf's tap is no double tap
        BookBrowserFragmentTest.touch(f.bookView, f.bookView.getWidth() * 0.9f, f.bookView.getWidth() * 0.9f);
        assertEquals("the text starts on the next page", 0, f.layoutCore.getPageIndexCur());
        assertFalse("the detail page is the first page's only", detail.getRootView().isShown());
        assertTrue(linesDrawn(f) > 0);
    }

    /** Whether the shelf's grid shows the book, downloaded, in the cell that openFromShelf taps. */
    private static boolean showsTheBook(ActivityBookShelf shelf) {
        android.widget.AdapterView<?> grid = BookShelfFragmentTest.find(shelf.getWindow().getDecorView(), ViewGridBookShelf.class);
        android.view.View last = grid.getChildAt(grid.getChildCount() - 1);
        return last instanceof BookImageView && ((BookImageView) last).getBook(0) != null
                && ((BookImageView) last).getBook(0).downloadInfo.status == 0;
    }

    /** The reader's detail view once its coin tasks and its book are loaded. */
    private static ReadPageDetailView detail(BookBrowserFragment f) throws Exception {
        for (int i = 0; i < 100 && (GoldTaskManager.getInstance().getTask(30) == null || f.adStatHelper == null
                || f.adStatHelper.titleName.getText().length() == 0 || f.adStatHelper.cover.getBitmap() == null); i++) {
            Thread.sleep(30); // the reader loads its coin tasks, draws its first page and the book's details and cover
            idle();
        }
        return f.adStatHelper;
    }

    /** How many lines of text the engine's view draws on the shown page. */
    private static int linesDrawn(BookBrowserFragment f) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                f.bookView.getWidth(), f.bookView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        f.bookView.getChildAt(0).draw(canvas);
        return shadowOf(canvas).getTextHistoryCount();
    }

    private static int coins() throws Exception {
        return new JSONObject(BookBrowserFragmentTest.fetch(URL.URL_BASE + "/api/gold/read/tasks?usr="
                + Account.getInstance().getUserName())).getJSONObject("body").getInt("totalCoin");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
