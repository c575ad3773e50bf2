/*
 * Launches past the consent dialog, writes a 3000-byte file into the app's cache directory, opens
 * the clear-cache page in ActivityContainer and taps its clear button. The confirmation dialog is
 * polled for until it shows, and its message must state the cache size. After its positive button
 * is pressed, the test waits for the file to disappear while the cache directory itself remains.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The low-storage help page (page://main/ClearCacheFragment): the clear button shows the cache size and empties it. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheFragmentTest {

    @Test
    public void clearButtonShowsCacheSizeAndEmptiesTheCache() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3000 bytes make the cache non-empty; the message pattern accepts any unit because
            // the total includes whatever else the cache holds.
            out.write(new byte[3000]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class)
                .putExtra("url", "page://main/ClearCacheFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(com.vellelor.iReaderFree.R.id.clear).performClick();
        AlertDialog dialog = null;
        // Each round sleeps in wall-clock time and idles the looper, up to about 1 s, until the
        // latest dialog is an AlertDialog that is showing.
        for (int i = 0; i < 50 && (dialog == null || !dialog.isShowing()); i++) { // not the launch's consent dialog
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull("the cache size is asked to confirm", dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message must open with the size: digits with dot or comma separators, a unit from B
        // to GB, then a full-width comma and any text.
        assertTrue(message, message.matches("缓存共 [0-9.,]+ (B|kB|KB|MB|GB)，.*"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion gets both real time and 50 ms of looper time per round, for up to 100 rounds,
        // stopping as soon as the file is gone.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse("the cached file is deleted", cached.exists());
        assertTrue("the cache folder itself stays", cached.getParentFile().isDirectory());
    }
}
