package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.view.SubscribeItemLayout;
import com.torbedor.iReader.read.ui.BookBrowserFragmentTest;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.BackendServer;
import server.TestBackend;

/** The shelf menu's follow-up reminders: the two lists of the shelf's books and the reminder switch. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeMgrFragmentTest {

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

    private String get(String path) throws Exception {
        try (InputStream in = new java.net.URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(50); // the lists load on the network thread
        Util.resetLastClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void switchingTheReminderOnMovesTheBookToTheRemindedList() throws Exception {
        Intent start = WelcomeActivityTest.launchAndAgree(); // the start sets up the user the app asks for
        // the book is on the cloud shelf of the user the app asks for
        get(URL.appendURLParam("/api/shelf/add?bid=10001"));
        ActivityBookShelf activity = BookShelfFragmentTest.openShelf(start, false);
        WelcomeActivityTest.tapOnScreen(BookShelfFragmentTest.menuButton(activity.getWindow().getDecorView()));
        pause();
        WelcomeActivityTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(BookShelfMenuHelper.ITEM_SUBSCRIBE));

        pause();
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof SubscribeMgrFragment);
        View page = activity.getCoverFragmentManager().getTopFragment().getView();
        // the one book is listed once, under the second tab, of books without a reminder; a swipe
        // shows it (the pager moves as the host draws it, which it does not do by itself)
        BookBrowserFragmentTest.touch(page.findViewById(R.id.view_pager), 300, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        SubscribeItemLayout item = null;
        for (int i = 0; i < 40 && item == null; i++) {
            pause();
            page.draw(canvas);
            item = BookShelfFragmentTest.find(page, SubscribeItemLayout.class);
        }
        assertEquals("山河远行记", BookShelfFragmentTest.find(item, TextView.class).getText().toString());
        assertTrue(get(URL.appendURLParam("/api/shelf/subscribe/list?type=0")).contains("\"list\":[]"));

        WelcomeActivityTest.tapOnScreen(BookShelfFragmentTest.find(item, CompoundButton.class));
        String reminded = "";
        for (int i = 0; i < 40 && !reminded.contains("10001"); i++) {
            pause();
            reminded = get(URL.appendURLParam("/api/shelf/subscribe/list?type=0"));
        }
        assertTrue(reminded, reminded.contains("\"bookId\":10001"));
    }
}
