/*
 * Opens a page through PluginRely's for-result variant from a fresh activity and checks what the
 * activity started. The shadow's next started-for-result intent must carry request code 7 and the
 * URL as its "url" extra.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A page opened through the for-result variant is started for a result, with the caller's request code. */
@RunWith(RobolectricTestRunner.class)
public class PluginRelyTest {

    @Test
    public void theForResultVariantStartsThePageForItsRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 7 passed here must come back as the started intent's requestCode.
        PluginRely.startActivityOrFragmentForResult(activity, "https://example.org/task", null, 7, true);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals("https://example.org/task", started.intent.getStringExtra("url"));
    }
}
