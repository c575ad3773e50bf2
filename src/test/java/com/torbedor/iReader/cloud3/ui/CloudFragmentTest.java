package com.torbedor.iReader.cloud3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.widget.SmoothProgressArc;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;

import com.torbedor.iReader.cloud3.vo.CloudBook;
import server.BackendServer;
import server.TestBackend;

/** The shelf menu's cloud shelf lists the books on the user's cloud shelf (BackendServer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CloudFragmentTest {

    private String base;

    @Before
    public void startServer() throws Exception {
        base = "http://127.0.0.1:" + TestBackend.startFresh();
        new BookShelfFragmentTest().freshShelf();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(50); // the list loads on the network thread
        Util.resetLastClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the cloud shelf from the shelf's menu; returns its page once the first tab has loaded. */
    private static View openCloud(ActivityBookShelf activity) throws Exception {
        WelcomeActivityTest.tapOnScreen(BookShelfFragmentTest.menuButton(activity.getWindow().getDecorView()));
        pause();
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_CLOUD));
        pause();
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof CloudFragment);
        View page = activity.getCoverFragmentManager().getTopFragment().getView();
        // the result shows once the loading arc is drawn full; the host draws no frames by itself
        SmoothProgressArc arc = BookShelfFragmentTest.find(page, SmoothProgressArc.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && page.findViewById(R.id.cloud_data_loading).getVisibility() == View.VISIBLE; i++) {
            pause();
            arc.draw(canvas);
        }
        return page;
    }

    @Test
    public void cloudShelfListsTheUsersCloudBooks() throws Exception {
        Intent start = WelcomeActivityTest.launchAndAgree(); // the start sets up the user the app asks for
        ActivityBookShelf activity = BookShelfFragmentTest.openShelf(start, false);
        // before the user's cloud shelf has books, its page says so
        View page = openCloud(activity);
        TextView empty = ((View) BookShelfFragmentTest.find(page, ListView.class).getParent()).findViewById(R.id.llNotResult_init);
        assertTrue("the empty page's word is shown", empty.isShown() && empty.getHeight() > 0);
        assertEquals("暂无书籍", empty.getText().toString());
        // a touch on the 已购书籍 tab's label brings its page, which has nothing bought yet
        TabStripView strip = (TabStripView) page.findViewById(R.id.Id_cloud_tabstrip);
        TabStripView.Tab label = strip.mTabList.get(1);
        assertEquals("已购书籍", label.txt);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        float x = at[0] + strip.mScrollX + label.rect.centerX(), y = at[1] + label.rect.centerY();
        long t = SystemClock.uptimeMillis();
        page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        TextView bought = ((CloudFragment) activity.getCoverFragmentManager().getTopFragment()).secondPage.findViewById(R.id.llNotResult_init);
        // the pager slides to the page as frames are drawn; the host draws none by itself
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        bought.getLocationInWindow(at);
        for (int i = 0; i < 40 && (!bought.isShown() || at[0] != 0); i++) {
            pause();
            page.draw(canvas);
            bought.getLocationInWindow(at);
        }
        assertTrue("the 已购书籍 page's empty word is shown on the screen", bought.isShown() && bought.getHeight() > 0
                && at[0] >= 0 && at[0] < page.getRootView().getWidth());
        assertEquals("暂无书籍", bought.getText().toString());
        activity.onBackPressed();
        pause();

        try (InputStream in = new java.net.URL(base + URL.appendURLParam("/api/shelf/add?bid=10002")).openStream()) {
            in.readAllBytes();
        }
        page = openCloud(activity);
        ListView list = BookShelfFragmentTest.find(page, ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("星海归途", ((CloudBook) list.getAdapter().getItem(0)).mBookName);
        pause();
        assertTrue("the book's row has room on a phone", list.getChildCount() == 1 && list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0);

        // the first visit's long-press hint lies over the page until a touch; then the title bar's
        // search opens the search box above the list; Back closes it
        WelcomeActivityTest.tapOnScreen(page.findViewById(R.id.guide_text));
        pause();
        assertNull(page.findViewById(R.id.guide_text));
        View search = page.findViewById(R.id.search_layout);
        assertFalse(search.isShown());
        WelcomeActivityTest.tapOnScreen(activity.getWindow().getDecorView().findViewById(R.id.menu_cloud_search_id));
        pause();
        assertTrue(search.isShown());
        int[] box = new int[2], row = new int[2];
        search.getLocationInWindow(box);
        list.getChildAt(0).getLocationInWindow(row);
        assertTrue("the list lies below the search box", row[1] >= box[1] + search.getHeight());
        activity.onBackPressed();
        pause();
        assertFalse(search.isShown());

        // a touch on the row fetches the book, a second opens it in the reader; back from it, Back
        // leaves the page
        WelcomeActivityTest.tapOnScreen(list.getChildAt(0));
        for (int i = 0; i < 40 && ((CloudBook) list.getAdapter().getItem(0)).mDownStatus != DOWNLOAD_INFO.STATUS_FINISHED; i++) {
            pause();
        }
        WelcomeActivityTest.tapOnScreen(list.getChildAt(0));
        pause();
        ShadowActivity.IntentForResult reader;
        do {
            reader = shadowOf(activity).getNextStartedActivityForResult();
        } while (reader.requestCode != 4);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(reader.intent, Activity.RESULT_OK, null);
        pause();
        activity.onBackPressed();
        pause();
        assertFalse("Back returned to the shelf", activity.getCoverFragmentManager().isCoverViewShow());
    }
}
