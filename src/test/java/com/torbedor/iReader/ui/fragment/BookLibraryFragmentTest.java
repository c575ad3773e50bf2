package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReader.ui.activity.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/** The bookstore tab: its channels come from the backend, a channel shows the backend's book list, a book opens its page. */
@RunWith(RobolectricTestRunner.class)
public class BookLibraryFragmentTest {
    private String base;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("ireader.server.url", "http://127.0.0.1:" + port);
        base = URL.URL_BASE; // read once per run: an earlier test may have fixed it
        server.BackendServer.start(java.net.URI.create(base).getPort());
    }

    @After
    public void stopServer() {
        server.BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    @Test
    public void channelsComeFromTheBackendAndABookOpensItsPage() throws Exception {
        ActivityUtil.agreePrivacy();
        // the channels are asked for once per process, when ChannelManager is first used: start afresh
        java.lang.reflect.Field instance = ChannelManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        shelf.rootLayout.getTabAt(MainTabConfig.TYPE_BOOKSTORE).performClick();

        BookLibraryFragment library = (BookLibraryFragment) shelf.mainTabFragment.getCurrentFragment();
        List<Channel> channels = null;
        BaseFragment page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            channels = ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY);
            page = library.getCurrentFragment();
        }
        assertNotNull(channels);
        assertFalse(channels.isEmpty());
        assertTrue(channels.get(0).url, channels.get(0).url.startsWith(base + "/page/channel?id="));
        assertTrue("the channel page is a web page", page instanceof WebFragment);
        WebView web = ((WebFragment) page).getCustomWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(channels.get(0).url));

        String book = base + "/page/book/detail?bid=1";
        ((JavascriptAction) shadowOf(web).getJavascriptInterface(JavascriptAction.JS_NAME))
                .doCommend("{\"Action\":\"openUrl\",\"Data\":{\"Url\":\"" + book + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertNotNull("the book opens its page", next);
        assertEquals(ActivityContainer.class.getName(), next.getComponent().getClassName());
        assertEquals(book, next.getStringExtra("url"));
    }
}
