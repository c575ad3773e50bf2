package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ad.control.PrivilegeManager;
import admanager.AdManager;
import adutil.AdFileUtil;

/**
 * A returning user's start shows the cached local splash (no ad from the ad module) with a skip
 * button counting down; skipping it, or its display time running out, goes on to the shelf. With
 * ad-free time there is no splash.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdEmptyTest {

    @Test
    public void localSplashSkipsOrTimesOutToTheShelfUnlessAdFree() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        WelcomeActivity.delayInitAdSdk = null; // decided once per process, as for a returning user
        PATH.init(); // this test's data folder, as the app's start resolves it
        // A user without ad-free privileges or ad-free time.
        PrivilegeManager.getInstance().clearPrivilege();
        PrivilegeManager.getInstance().ttsVip.clearVip();
        PrivilegeManager.getInstance().adVip.clearVip();
        AdUtil.updateNoAdTime(false, 0, 0);
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        String url = "http://127.0.0.1/splash.png";
        File img = AdFileUtil.getCacheFile(url, 0);
        img.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(PATH.getCacheDir() + AdManager.CONFIG_FILE)) {
            out.write(("{\"id\":\"1\",\"splash\":{\"duration\":3000,\"material\":{\"type\":0,\"url\":\"" + url + "\"}}}").getBytes("UTF-8"));
        }

        // Skip: the button shows the seconds left and ends the splash at once.
        WelcomeActivity welcome = launch().get();
        WelcomeAdEmpty container = (WelcomeAdEmpty) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        TextView skip = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("跳过 3", skip.getText().toString());
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        assertNull("the shelf waits for the splash", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        skip.performClick();
        assertEquals(ActivityBookShelf.class.getName(), nextScreen().getComponent().getClassName());

        // Timeout: without a tap the splash ends after its display time.
        launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(ActivityBookShelf.class.getName(), nextScreen().getComponent().getClassName());

        // Ad-free time: no splash, the start goes straight on.
        AdUtil.updateNoAdTime(false, 60_000, 0);
        WelcomeAdEmpty none = (WelcomeAdEmpty) ((ViewGroup) launch().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, none.getChildCount());
        assertEquals(ActivityBookShelf.class.getName(), nextScreen().getComponent().getClassName());
        AdUtil.updateNoAdTime(false, 0, 0);
    }

    private static ActivityController<WelcomeActivity> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return c;
    }

    private static Intent nextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the start goes on to the next screen", next);
        return next;
    }
}
