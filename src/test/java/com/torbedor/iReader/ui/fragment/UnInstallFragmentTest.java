/*
 * Launches past consent, writes a 2048-byte file into the cache directory and opens the uninstall
 * feedback page in ActivityContainer. The test checks the button labels of the three cards, then
 * taps the cache card's button and confirms in the sheet that appears. It then waits for the file
 * to be deleted, the sheet to close and a toast to report the amount cleared.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The uninstall feedback page (page://main/UnInstallFragment): its three cards, and the cache card clears the cache. */
@RunWith(RobolectricTestRunner.class)
public class UnInstallFragmentTest {

    @Test
    public void showsTheCardsAndTheCacheCardClearsTheCache() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class)
                .putExtra("url", "page://main/UnInstallFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View cacheCard = activity.findViewById(R.id.item_cache);
        // item_btn is looked up inside each card's view because the same id appears in all three
        // cards.
        assertEquals("去提现", ((TextView) activity.findViewById(R.id.item_cash).findViewById(R.id.item_btn)).getText().toString());
        assertEquals("去设置", ((TextView) activity.findViewById(R.id.item_prefer).findViewById(R.id.item_btn)).getText().toString());
        TextView clean = cacheCard.findViewById(R.id.item_btn);
        assertEquals("去清理", clean.getText().toString());

        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        clean.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is taken to be the sheet opened by this tap, so it must be showing
        // straight after the idle.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("the clear-cache sheet shows", sheet);
        assertTrue(sheet.isShowing());
        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        sheet.findViewById(R.id.tv_submit).performClick();
        // Polls in wall-clock time only, up to about 2 s, since deletion needs real time; the
        // single idle afterwards runs the dismissal and toast posted to the looper.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("the cache is emptied", cached.exists());
        assertFalse(sheet.isShowing());
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must begin with the prefix and a space, followed by the amount cleared.
        assertTrue(toast, toast.startsWith("已清理 "));
    }
}
