package app.redenvelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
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
import java.nio.file.Files;

import app.detail.ReadPageDetailView;
import gold.GoldTaskManager;
import server.TestBackend;

/**
 * The red envelope of a store book's first page: the detail view shows the book as the backend
 * has it and the envelope the backend's tasks offer; taking it opens the envelope dialog with the
 * coins the backend credited, and with no video to play the double-up grants nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h640dp")
public class RedEnvelopeDialogTest {

    @After
    public void tearDown() {
        server.BackendServer.stop();
    }

    @Test
    public void storeBooksFirstPageEnvelopeCreditsTheServersCoins() throws Exception {
        TestBackend.startFresh();
        Intent start = WelcomeActivityTest.launchAndAgree();
        LoginActivityTest.signIn("13500135000"); // a guest earns nothing
        StringBuilder text = new StringBuilder(); // store book 10005 on the shelf, its first chapters as served
        for (int cid = 1; cid <= 2; cid++) {
            text.append(BookBrowserFragmentTest.fetch(URL.URL_BASE + "/api/chapter/download?bid=10005&cid=" + cid)).append('\n');
        }
        File file = new File(PATH.getBookDir(), "剑起青锋.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        BookBrowserFragmentTest.shelve(file, 10005, 24);
        BookBrowserFragment f = BookBrowserFragmentTest.reader(BookBrowserFragmentTest.openFromShelf(BookShelfFragmentTest.openShelf(start, false)));
        for (int i = 0; i < 100 && GoldTaskManager.getInstance().getTask(30) == null; i++) {
            Thread.sleep(30); // the reader loads its coin tasks
        }
        ReadPageDetailView detail = f.adStatHelper;
        for (int i = 0; i < 100 && !detail.redEnvelopesContainer.isShown(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals("剑起青锋", detail.titleName.getText().toString());
        assertTrue("the first page offers the envelope", detail.redEnvelopesContainer.isShown());
        int before = coins();

        Util.resetLastClickTime();
        detail.redEnvelopesContainer.performClick();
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

        Util.resetLastClickTime();
        dialog.videoButton.performClick(); // no video fill
        Thread.sleep(300);
        idle();
        assertEquals("the double-up grants nothing", credited, coins());
    }

    private static int coins() throws Exception {
        return new JSONObject(BookBrowserFragmentTest.fetch(URL.URL_BASE + "/api/gold/read/tasks?usr="
                + Account.getInstance().getUserName())).getJSONObject("body").getInt("totalCoin");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
