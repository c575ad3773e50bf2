package com.torbedor.iReader.fileDownload.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;
import com.vellelor.iReader.ui.activity.ActivityUtil;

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
        TestBackend.start();
    }

    @After
    public void stopServer() {
        server.BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    @Test
    public void listsTheBackendsThemes() throws Exception {
        ActivityUtil.agreePrivacy();
        ActivitySkin skin = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        JSONArray themes;
        try (InputStream in = new java.net.URL(URL.URL_BASE + "/page/theme?type=2").openStream()) {
            themes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getJSONArray("list");
        }
        assertTrue(themes.length() > 0);
        for (int i = 0; i < 100 && skin.themeList.size() < 1 + themes.length(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1 + themes.length(), skin.themeAdapter.getItemCount());
        for (int i = 0; i < themes.length(); i++) {
            assertEquals(themes.getJSONObject(i).getString("showName"), skin.themeList.get(1 + i).mShowName);
        }
    }

    @Test
    public void listsTheDefaultThemeAndOpensItsDetail() {
        ActivityUtil.agreePrivacy();
        ActivitySkin skin = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(skin.themeAdapter.getItemCount() >= 1);
        ViewGroup list = skin.findViewById(com.vellelor.iReaderFree.R.id.recycler_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(skin.getCoverFragmentManager().getTopFragment() instanceof ThemeDetailFragment);
        ThemeDetailFragment detail = skin.themeDetailFragment;
        assertEquals(skin.mThemeDefaultTitle, detail.getArguments().getString("title"));
        assertEquals(3, detail.getArguments().getStringArrayList("url").size());
    }
}
