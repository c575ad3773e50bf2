/*
 * Runs the main screen, ActivityBookShelf, against a freshly started test backend and taps its
 * bottom tabs through rootLayout. openTab is the shared entry point: it builds the activity from a
 * given start intent, lets two seconds of looper time pass, waits out the tap throttle in
 * wall-clock time and taps one tab. The categories test reads the page the discover tab loaded and
 * the backend's category API directly over HTTP, and checks that each category name appears on the
 * page. The other test taps every tab from last to first, checking the fragment class,
 * MainTabConfig.currentIndex and that the previous tab's view is gone.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.TestBackend;

/** The bottom tabs of the main screen: a tap on each tab shows that tab's fragment and hides the last one; the categories tab shows the backend's categories. */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopServer() {
        server.BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    /**
     * Fetches a URL from the test backend and decodes the whole body as UTF-8; try-with-resources
     * closes the stream.
     */
    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The main screen that the start (its intent) leads to, with the bottom tab tapped. */
    public static ActivityBookShelf openTab(Intent start, int tab) throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        // Two seconds of virtual time let the startup work posted to the main looper finish before
        // any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        shelf.rootLayout.getTabAt(tab).performClick();
        return shelf;
    }

    @Test
    public void theCategoriesTabShowsTheServersCategories() throws Exception {
        // The intent returned by launchAndAgree is what the welcome screen leads to, so the shelf
        // opens as it would after consent.
        ActivityBookShelf shelf = openTab(WelcomeActivityTest.launchAndAgree(), MainTabConfig.TYPE_DISCOVER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The discover tab's fragment must be a WebFragment; the cast throws if another fragment
        // is current.
        WebView web = ((WebFragment) shelf.mainTabFragment.getCurrentFragment()).getCustomWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(URL.URL_BASE + "/plugin/pluginwebdiff_djbookstore/BookCategoryFragment"));
        // Robolectric's WebView does not fetch or render pages, so the test downloads the loaded
        // URL itself to see its content.
        String page = get(loaded);
        // Category names come from body.categories in the API's JSON reply; the loop below
        // requires each one verbatim in the page's HTML.
        JSONArray categories = new JSONObject(get(URL.URL_BASE + "/api/book/category")).getJSONObject("body").getJSONArray("categories");
        assertTrue(categories.length() > 0);
        for (int i = 0; i < categories.length(); i++) {
            assertTrue(categories.getString(i), page.contains(categories.getString(i)));
        }
    }

    @Test
    public void tappingEachTabShowsItsFragment() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.launchAndAgree()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainTabFragment tabs = shelf.mainTabFragment;
        assertEquals(MainTabConfig.TAB_COUNT, shelf.rootLayout.getTabCount());

        // Indexed by the tab type constants, so each slot holds the class its tab must show;
        // WELFARE and DISCOVER both expect WebFragment.
        Class<?>[] expected = new Class<?>[MainTabConfig.TAB_COUNT];
        expected[MainTabConfig.TYPE_SHELF] = BKShelfContainerFragment.class;
        expected[MainTabConfig.TYPE_BOOKSTORE] = BookLibraryFragment.class;
        expected[MainTabConfig.TYPE_WELFARE] = WebFragment.class;
        expected[MainTabConfig.TYPE_DISCOVER] = WebFragment.class;
        expected[MainTabConfig.TYPE_MINE] = MineFragment.class;

        BaseFragment previous = null;
        // Going from the last tab down to 0 means each tap moves to a different tab than the one
        // before.
        for (int i = MainTabConfig.TAB_COUNT - 1; i >= 0; i--) {
            Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
            shelf.rootLayout.getTabAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            BaseFragment shown = tabs.getCurrentFragment();
            assertNotNull("tab " + i, shown);
            assertEquals("tab " + i, expected[i], shown.getClass());
            assertEquals(i, MainTabConfig.currentIndex);
            assertTrue("tab " + i + " view is shown", shown.getView().isShown());
            // The hidden check is skipped on the first tap and whenever the same fragment object
            // stays current.
            if (previous != null && previous != shown) {
                assertEquals("the last tab is hidden", View.GONE, previous.getView().getVisibility());
            }
            previous = shown;
        }
    }
}
