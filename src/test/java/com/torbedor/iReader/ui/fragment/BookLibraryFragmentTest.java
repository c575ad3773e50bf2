package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.share.WebViewShareTaskTest;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.BookBrowserFragmentTest;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReader.ui.activity.GenderSelectHelper;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.TestBackend;

/** The bookstore tab: its channels come from the backend, a channel shows the backend's book list, a book opens its page; the onboarding choice reorders the channels. */
@RunWith(RobolectricTestRunner.class)
public class BookLibraryFragmentTest {
    private String base;

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
        base = URL.URL_BASE;
    }

    @After
    public void stopServer() {
        server.BackendServer.reset();
        server.BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    static ActivityBookShelf openLibrary() throws Exception {
        return openLibrary(WelcomeActivityTest.launchAndAgree());
    }

    /** The same, from the intent of a start that has run already. */
    static ActivityBookShelf openLibrary(Intent start) throws Exception {
        // the channels are asked for once per process, when ChannelManager is first used: start afresh
        java.lang.reflect.Field instance = ChannelManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return MainTabFragmentTest.openTab(start, MainTabConfig.TYPE_BOOKSTORE);
    }

    /** Ids of the library's channel tabs, once there are any. */
    private static List<String> channelIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 100 && ids.isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ids.clear();
            for (Channel c : ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY)) ids.add(c.id);
        }
        return ids;
    }

    @Test
    public void theOnboardingChoiceReordersTheChannels() throws Exception {
        ActivityBookShelf shelf = openLibrary();
        List<String> before = channelIds();
        assertTrue(before.toString(), before.indexOf("boy") >= 0 && before.indexOf("boy") < before.indexOf("girl"));

        GenderSelectHelper.show();
        Intent request = shadowOf(shelf).getNextStartedActivityForResult().intent;
        assertEquals(CollectUserInfoActivity.class.getName(), request.getComponent().getClassName());
        CollectUserInfoActivity guide = chooseGirlsBooks(request);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        shadowOf(shelf).receiveResult(request, Activity.RESULT_OK, shadowOf(guide).getResultIntent());

        List<String> after = channelIds();
        for (int i = 0; i < 100 && after.contains("boy"); i++) after = channelIds();
        assertFalse("girls' books chosen: the boys' channel leaves the tabs " + after, after.contains("boy"));
        assertEquals(before.indexOf("boy"), after.indexOf("girl"));
    }

    /** The launcher's onboarding: the choice outlives a phone sign-in and a restart, though the backend knows it for the guest only. */
    @Test
    public void theFirstStartsChoiceKeepsTheOrderAfterSignInAndARestart() throws Exception {
        server.BackendServer.setAbGroup("collectUserInfo", ABTestUtil.NEW_VALUE);
        CollectUserInfoActivity guide = chooseGirlsBooks(WelcomeActivityTest.launchAndAgree(Duration.ZERO));
        ChannelManagerFragmentTest.restartChannelManager(); // the channels as this process first asks for them
        MainTabFragmentTest.openTab(shadowOf(guide).getNextStartedActivity(), MainTabConfig.TYPE_BOOKSTORE);
        List<String> chosen = channelIds();
        assertFalse(chosen.toString(), chosen.contains("boy"));

        LoginActivityTest.signIn("13500135035");
        ChannelManagerFragmentTest.restartChannelManager();
        assertEquals(chosen, ChannelManagerFragmentTest.myIds());
    }

    /** On a phone: the channel page has the room below the channel strip and no title bar of its own, and a touch on the search entry opens the backend's search page: a word of a book's name lists the book, whose tap opens its page, and a word of none says nothing was found. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneTheChannelPageShowsAndTheSearchEntryFindsBooks() throws Exception {
        ActivityBookShelf shelf = openLibrary();
        assertTrue(shadowOf(channelPage(shelf)).getLastLoadedUrl().startsWith(base + "/page/channel?id="));
        assertTrue("the channel page has room", pageHeight(shelf) > 0);
        View page = ((BookLibraryFragment) shelf.mainTabFragment.getCurrentFragment()).getCurrentFragment().getView();
        assertNull("the channel page has no title bar of its own", BookShelfFragmentTest.find(page, ZYToolbar.class));

        WelcomeActivityTest.tapOnScreen(shelf.findViewById(R.id.tool_search_button));
        Intent start = shadowOf(shelf).getNextStartedActivity();
        assertNotNull("the search entry opens search", start);
        assertEquals(2, start.getIntExtra("searchFrom", 0));
        ActivityContainer search = Robolectric.buildActivity(ActivityContainer.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((WebFragment) search.getCoverFragmentManager().getTopFragment()).getCustomWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "/plugin/pluginwebdiff_djsearch/SearchFragment"));

        String found = search(web, "远行");
        String book = base + "/page/book/detail?bid=10001";
        assertTrue(found, found.contains("<a href=\"" + book + "\" onclick=\"return go(this.href)\">") && found.contains("<b>山河远行记</b>"));
        assertFalse(found, found.contains("星海归途"));
        Intent opened = openBookPage(search, web, book);
        assertEquals(ActivityContainer.class.getName(), opened.getComponent().getClassName());
        assertEquals(book, opened.getStringExtra("url"));

        String none = search(web, "无此书名");
        assertTrue(none, none.contains("没有找到相关的书。"));
        assertFalse(none, none.contains("class=\"item\""));
    }

    /** Types words into the search page's box and sends its form (a GET of the page with the form's fields); returns the page it shows then. */
    private static String search(WebView web, String words) throws Exception {
        Uri shown = Uri.parse(shadowOf(web).getLastLoadedUrl());
        String usr = shown.getQueryParameter("usr");
        String html = BookBrowserFragmentTest.fetch(shown.toString());
        assertTrue(html, html.contains("<form><input name=\"keyWord\"") && html.contains("name=\"usr\" value=\"" + usr + "\""));
        web.loadUrl(shown.buildUpon().clearQuery().appendQueryParameter("keyWord", words).appendQueryParameter("usr", usr).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return BookBrowserFragmentTest.fetch(shadowOf(web).getLastLoadedUrl());
    }

    /** A user whom the backend puts in A/B group bt1 reaches the library: its search bar is laid out for that group. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void groupBt1ReachesTheLibrary() throws Exception {
        server.BackendServer.setAbGroup(ABTestUtil.KEY_USER_AB_GROUP, ABTestUtil.BT1_COMPONENT_VALUE);
        ActivityBookShelf shelf = openLibrary();
        assertTrue("the group came from the backend", ABTestUtil.isComponentBt1OrBt2());
        channelPage(shelf);
        assertTrue(pageHeight(shelf) > 0);
    }

    /** On a phone, after a book was read to page 4: at the next start the continue-reading pop leaves the channel page its room, shows how far the book was read, and its 继续阅读 opens the reader on that page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneTheContinueReadingPopLeavesThePageItsRoomAndTakesTheBookUp() throws Exception {
        BookBrowserFragmentTest.shelve(BookBrowserFragmentTest.writeBook("Pop"), 0, 1);
        ActivityController<Activity_BookBrowser_TXT> read = BookBrowserFragmentTest.openFromShelf();
        BookBrowserFragment reader = BookBrowserFragmentTest.reader(read);
        float right = reader.bookView.getWidth() * 0.9f;
        for (int i = 0; i < 3; i++) BookBrowserFragmentTest.touch(reader.bookView, right, right); // a tap on the right third turns the page
        String page4 = reader.layoutCore.getPageContent();
        ActivityBookShelf shelf = leaveAndRestart(read);
        assertTrue("the channel page has room", pageHeight(shelf) > 0);

        assertEquals("上次阅读到第1章", ((TextView) shelf.findViewById(R.id.read_progress_tv)).getText().toString());
        TextView resume = shelf.findViewById(R.id.read_continue_tv);
        assertEquals("继续阅读", resume.getText().toString());
        WelcomeActivityTest.tapOnScreen(resume);
        assertFalse("the book is read, not listened to", TtsController.isRunning());
        assertFalse("the pop goes", shelf.findViewById(R.id.cold_open_book_pop).isShown());
        Intent open = shadowOf(shelf.getApplication()).getNextStartedActivity();
        ActivityController<Activity_BookBrowser_TXT> again = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("the reader opens on page 4", page4, BookBrowserFragmentTest.reader(again).layoutCore.getPageContent());
    }

    /** On a phone, after a TXT was listened to (the read menu's 听书) and left: at the next start the pop's 继续阅读 takes listening up, not the reader. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneTheContinueReadingPopTakesUpListeningToABookLeftWhileListening() throws Exception {
        String path = BookBrowserFragmentTest.shelve(BookBrowserFragmentTest.writeBook("Heard"), 0, 1);
        ActivityController<Activity_BookBrowser_TXT> read = BookBrowserFragmentTest.openFromShelf();
        BookBrowserFragment reader = BookBrowserFragmentTest.reader(read);
        WelcomeActivityTest.tapOnScreen(reader.bookView);                                   // the read menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        WelcomeActivityTest.tapOnScreen(BookBrowserFragmentTest.tagged(reader.readMenuBar, 9)); // 听书
        assertTrue("it reads aloud", reader.mTTSControl.isActive());
        ActivityBookShelf shelf = leaveAndRestart(read);

        WelcomeActivityTest.tapOnScreen(shelf.findViewById(R.id.read_continue_tv));
        try {
            assertTrue("the book is listened to again", TtsController.isCurrentBook(path, 0));
            assertNull("not read", shadowOf(shelf.getApplication()).getNextStartedActivity());
        } finally {
            TtsController.stopTts(null);
        }
    }

    /** Leaves the reader by Back and starts the app again (a new process) on the library tab, once its channel page shows. */
    private static ActivityBookShelf leaveAndRestart(ActivityController<Activity_BookBrowser_TXT> read) throws Exception {
        BookBrowserFragmentTest.reader(read).onBackPress();
        shadowOf(Looper.getMainLooper()).idle();
        read.pause().stop().destroy();
        new BookShelfFragmentTest().freshShelf(); // a new process
        ActivityBookShelf shelf = openLibrary(WelcomeActivityTest.relaunch());
        channelPage(shelf);
        return shelf;
    }

    /** Opens the onboarding screen, picks 女生小说 (and an age when asked) and waits for it to close. */
    private static CollectUserInfoActivity chooseGirlsBooks(Intent request) throws Exception {
        CollectUserInfoActivity guide = Robolectric.buildActivity(CollectUserInfoActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = guide.getWindow().getDecorView();
        CollectUserInfoActivityTest.findText(root, "女生小说").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View age = CollectUserInfoActivityTest.findText(root, "18岁以下");
        if (age != null) age.performClick(); // the age is asked when the last page tracked was an online one
        for (int i = 0; i < 100 && !guide.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return guide;
    }

    /** The web view of the library's first channel page, once it shows. */
    private static WebView channelPage(ActivityBookShelf shelf) throws Exception {
        BookLibraryFragment library = (BookLibraryFragment) shelf.mainTabFragment.getCurrentFragment();
        BaseFragment page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            page = library.getCurrentFragment();
        }
        assertTrue("the channel page is a web page", page instanceof WebFragment);
        return ((WebFragment) page).getCustomWebView();
    }

    /** The height of the library's channel page (its web view measures nothing under Robolectric). */
    private static int pageHeight(ActivityBookShelf shelf) {
        return ((BookLibraryFragment) shelf.mainTabFragment.getCurrentFragment()).getCurrentFragment().getView().getHeight();
    }

    private static JavascriptAction bridge(WebView web) {
        return (JavascriptAction) shadowOf(web).getJavascriptInterface(JavascriptAction.JS_NAME);
    }

    /** A tap on a book of the channel page: the page asks the bridge to open the book's page; returns the start. */
    private static Intent openBookPage(Activity shelf, WebView channel, String url) {
        bridge(channel).doCommend("{\"Action\":\"openUrl\",\"Data\":{\"Url\":\"" + url + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shelf).getNextStartedActivity();
    }

    @Test
    public void theBookPageSharesTheBookAndHearsTheResult() throws Exception {
        ActivityBookShelf shelf = openLibrary();
        Intent start = openBookPage(shelf, channelPage(shelf), base + "/page/book/detail?bid=10001");
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ((WebFragment) container.getCoverFragmentManager().getTopFragment()).getCustomWebView();

        // Robolectric runs no page script: the share button's call of the bridge is made here
        String html = BookBrowserFragmentTest.fetch(shadowOf(page).getLastLoadedUrl());
        String call = "cmd(\"share\",";
        assertTrue(html, html.contains(call));
        String book = html.substring(html.indexOf(call) + call.length(), html.indexOf(")'>", html.indexOf(call)));
        bridge(page).doCommend("{\"Action\":\"share\",\"Data\":" + book + "}");
        shadowOf(Looper.getMainLooper()).idle();

        // no WeChat app: the share of the book fails, and the page hears it
        assertEquals("山河远行记", shadowOf(WebViewShareTaskTest.pickWeChat()).getTitle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:client_share_status('0')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void channelsComeFromTheBackendAndABookOpensItsPage() throws Exception {
        ActivityBookShelf shelf = openLibrary();

        WebView web = channelPage(shelf);
        List<Channel> channels = ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY);
        assertNotNull(channels);
        assertFalse(channels.isEmpty());
        assertTrue(channels.get(0).url, channels.get(0).url.startsWith(base + "/page/channel?id="));
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(channels.get(0).url));

        String book = base + "/page/book/detail?bid=1";
        Intent next = openBookPage(shelf, web, book);
        assertNotNull("the book opens its page", next);
        assertEquals(ActivityContainer.class.getName(), next.getComponent().getClassName());
        assertEquals(book, next.getStringExtra("url"));
    }
}
