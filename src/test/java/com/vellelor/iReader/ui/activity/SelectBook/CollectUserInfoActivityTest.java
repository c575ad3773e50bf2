/*
 * Stands up a local HTTP server on the port TestBackend.port() returns. The server records the
 * query sent to /api/book/category and answers with an empty category list. The test then walks
 * the onboarding screen, clicking the 女生小说 label and then the 18岁以下 label. It checks the stored
 * preferences, the parameters the server received and the JSON result the activity finishes with.
 * findText is public and static: a depth-first search by exact text.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.TestBackend;

/** Onboarding: the reader picks a gender and an age; both are kept and sent with the book request. */
@RunWith(RobolectricTestRunner.class)
public class CollectUserInfoActivityTest {
    private HttpServer server;
    /**
     * volatile, because it is written on the server's handler thread and read on the test thread.
     */
    private volatile String sentQuery;

    @Before
    public void startServer() throws Exception {
        // A backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestBackend.port()), 0);
        server.createContext("/api/book/category", exchange -> {
            sentQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = "{\"code\":0,\"body\":{\"categories\":[]}}".getBytes(StandardCharsets.UTF_8);
            // The length is fixed before the body is written, so the whole byte array must follow
            // before close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clears the server URL property so it does not carry into the next test.
        System.clearProperty("ireader.server.url");
    }

    public static View findText(View v, String text) {
        // contentEquals compares characters, so a styled CharSequence from getText still matches.
        // The method returns the first match in depth-first child order, or null if none matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void genderAndAgeAreStoredAndSent() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        Bundle page = new Bundle(); // came from a page: the screen counts as online and asks the age too
        page.putString(SensorsDataHelper.FROM_PAGE_TYPE, "welcome");
        // Set before the activity is built, so it is in place when the screen starts.
        SensorsDataHelper.PAGE_BUNDLE = page;
        CollectUserInfoActivity activity = Robolectric.buildActivity(CollectUserInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        findText(root, "女生小说").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gender choice alone stores sex 2 and marks the preference as set, before any age is
        // picked.
        assertEquals(2, SPHelper.getInstance().getInt("sp_key_user_sex", 0));
        assertTrue(SPHelper.getInstance().getBoolean("sp_key_user_has_set_preference", false));

        View age = findText(root, "18岁以下");
        assertNotNull("the age page follows", age);
        age.performClick();
        // Up to 100 rounds, each a 30 ms wall-clock sleep plus 50 ms of looper time. The request
        // goes to the real server on another thread, so real time must pass for its answer to come
        // back.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("1", SPHelper.getInstance().getString("sp_key_user_age_id", ""));
        assertNotNull("the choice is sent", sentQuery);
        // A dummy scheme and host make the raw query parsable; getQueryParameter decodes any
        // escapes.
        Uri sent = Uri.parse("http://x/?" + sentQuery);
        // categories carries the stored sex value 2, and age_id carries the stored age id 1.
        assertEquals("2", sent.getQueryParameter("categories"));
        assertEquals("1", sent.getQueryParameter("age_id"));

        assertTrue("the screen closes with the answer", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("data"));
        assertTrue(result.getBoolean("result"));
        assertEquals("2", result.getString("categories"));
        assertEquals("1", result.getString("age_id"));
    }
}
