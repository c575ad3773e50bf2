/*
 * Robolectric tests of ActivitySkin against a fresh test backend. Each test first runs the welcome
 * flow, then builds the activity and waits, by sleeping and idling, for its theme list to fill
 * from the backend. One test downloads and applies a backend theme, checks the app-wide theme
 * values, then applies the default again and checks that they revert. The other tests compare the
 * list with the backend's own feed and open the default theme's detail page.
 */
package com.torbedor.iReader.fileDownload.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;
import com.torbedor.iReader.ui.view.GradientBackgroundDrawable;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.TestBackend;

/** The theme page lists the default theme first, then the backend's themes; tapping it opens that theme's detail page. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySkinTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopServer() {
        server.BackendServer.stop();
        // The server URL system property is cleared so a later test does not reach this test's
        // stopped backend.
        System.clearProperty("ireader.server.url");
    }

    @Test
    public void listsTheBackendsThemes() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        ActivitySkin skin = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        JSONArray themes;
        // The test reads the same feed the page uses straight from the backend, so the expected
        // names and count come from the backend's own data.
        try (InputStream in = new java.net.URL(URL.URL_BASE + "/page/theme?type=2").openStream()) {
            themes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getJSONArray("list");
        }
        assertTrue(themes.length() > 0);
        // The list holds the default theme plus one entry per backend theme. For example, with 3
        // backend themes the test waits until the list has 4 entries.
        for (int i = 0; i < 100 && skin.themeList.size() < 1 + themes.length(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1 + themes.length(), skin.themeAdapter.getItemCount());
        for (int i = 0; i < themes.length(); i++) {
            // The backend's themes keep the feed's order after the default theme at index 0.
            assertEquals(themes.getJSONObject(i).getString("showName"), skin.themeList.get(1 + i).mShowName);
        }
    }

    @Test
    public void aChosenSkinGivesTheThemeValuesUntilTheDefaultIsChosenAgain() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        ActivitySkin skin = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        for (int i = 0; i < 100 && skin.themeList.size() < 2; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("水墨", skin.themeList.get(1).mShowName);
        // The file path of this first backend theme is the key used to read its download status
        // from FileDownloadManager.
        String path = skin.themeList.get(1).getFilePath();
        ViewGroup list = skin.findViewById(com.vellelor.iReaderFree.R.id.recycler_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Before measure and layout, the RecyclerView has no item views, so getChildAt would
        // return null.
        list.layout(0, 0, 720, 1280);
        LoginActivityTest.tap(list.getChildAt(1));
        Button action = LoginActivityTest.find(skin.themeDetailFragment.getView(), Button.class);
        LoginActivityTest.tap(action); // 下载
        // The download runs off the main thread. Its status is polled until it is finished, for at
        // most 100 rounds, before the button is tapped again.
        for (int i = 0; i < 100 && FileDownloadManager.getInstance().getDownloadInfo(path).downloadStatus != DOWNLOAD_INFO.STATUS_FINISHED; i++) {
            Thread.sleep(30);
            LoginActivityTest.idle();
        }
        LoginActivityTest.tap(action); // 使用
        assertEquals("使用中", action.getText().toString());

        Drawable background = ThemeUtil.getThemeBackground();
        assertTrue(background instanceof ColorDrawable);
        // Once the theme is applied, the shared theme background is a plain color taken from the
        // theme rather than the default gradient.
        assertEquals(Color.parseColor("#3c3c3c"), ((ColorDrawable) background).getColor());
        assertFalse(ThemeManager.getInstance().isDefaultTheme());

        skin.onBackPressed();
        LoginActivityTest.idle();
        // Item 0 is the default theme, and applying it restores the gradient background and the
        // default-theme flag.
        LoginActivityTest.tap(list.getChildAt(0));
        LoginActivityTest.tap(LoginActivityTest.find(skin.themeDetailFragment.getView(), Button.class)); // 使用
        assertTrue(ThemeUtil.getThemeBackground() instanceof GradientBackgroundDrawable);
        assertTrue(ThemeManager.getInstance().isDefaultTheme());
    }

    @Test
    public void listsTheDefaultThemeAndOpensItsDetail() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        ActivitySkin skin = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(skin.themeAdapter.getItemCount() >= 1);
        ViewGroup list = skin.findViewById(com.vellelor.iReaderFree.R.id.recycler_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Clicking the first item, the default theme, opens its detail page as the top cover
        // fragment.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(skin.getCoverFragmentManager().getTopFragment() instanceof ThemeDetailFragment);
        ThemeDetailFragment detail = skin.themeDetailFragment;
        assertEquals(skin.mThemeDefaultTitle, detail.getArguments().getString("title"));
        // The default theme's detail page receives the activity's default title and a list of
        // three URLs.
        assertEquals(3, detail.getArguments().getStringArrayList("url").size());
    }
}
