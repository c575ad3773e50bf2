/*
 * Opens ActivityContainer on a page served by the test backend and checks that the top
 * WebFragment's web view shows and loaded that page. It also checks that the web view carries the
 * JavascriptAction bridge. Robolectric runs no page script, so the test calls doCommend itself
 * with the JSON a page would send. It sends one toast command and one openUrl command, then checks
 * the toast text and the started intent. The backend is started before each test and stopped after
 * it.
 */
package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.TestBackend;

/** A web page in the container: it loads the backend's page and its JavaScript bridge calls reach the app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContainerTest {
    /**
     * Read from URL_BASE only after startFresh has run; the page URLs are built on it.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
        base = URL.URL_BASE;
    }

    @After
    public void stopServer() {
        server.BackendServer.stop();
        // The server URL property is cleared so that it does not carry over into later tests.
        System.clearProperty("ireader.server.url");
    }

    @Test
    public void webPageLoadsAndItsBridgeReachesTheApp() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        String page = base + "/page/welfare";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class).putExtra("url", page);
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebFragment fragment = (WebFragment) activity.getCoverFragmentManager().getTopFragment();
        WebView web = fragment.getCustomWebView();
        assertTrue("the page's web view is shown", web.isShown());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The check uses startsWith, so the loaded URL may carry more than the page address.
        assertTrue(loaded, loaded.startsWith(page));

        Object bridge = shadowOf(web).getJavascriptInterface(JavascriptAction.JS_NAME);
        assertNotNull("the app's own page gets the bridge", bridge);
        JavascriptAction action = (JavascriptAction) bridge;
        // A command is a JSON object with Action and Data; the toast action takes its text from
        // Msg.
        action.doCommend("{\"Action\":\"toast\",\"Data\":{\"Msg\":\"签到成功 +20\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("签到成功 +20", ShadowToast.getTextOfLatestToast());

        String book = base + "/page/book/detail?bid=1";
        // openUrl takes its address from Url; the checks below expect a new ActivityContainer with
        // that address as its url extra.
        action.doCommend("{\"Action\":\"openUrl\",\"Data\":{\"Url\":\"" + book + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the link opens a page", next);
        assertEquals(ActivityContainer.class.getName(), next.getComponent().getClassName());
        assertEquals(book, next.getStringExtra("url"));
    }
}
