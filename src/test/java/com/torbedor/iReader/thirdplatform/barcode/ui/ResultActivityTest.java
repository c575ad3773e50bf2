/*
 * Opens the scan result screen the way the capture screen would, with the decoded text in the
 * KEY_CONTENT extra, after the welcome consent step has been completed. It then checks that the
 * text and the page title are shown, and that the scan button finishes the activity.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan result page, as the scanner opens it: it shows the decoded text; its scan button closes it. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void showsTheDecodedText() throws Exception {
        // Completes the welcome consent before the result screen is built.
        WelcomeActivityTest.launchAndAgree();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra(CaptureActivity.KEY_CONTENT, "https://example.org/book?id=42");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://example.org/book?id=42",
                ((TextView) result.findViewById(R.id.tv_qr_content)).getText().toString());
        assertEquals(result.getString(R.string.barcode_title_text),
                ((TextView) result.findViewById(R.id.public_top_text_Id)).getText().toString());

        result.findViewById(R.id.btnScan).performClick();
        // isFinishing confirms the scan button's click called finish.
        assertTrue(result.isFinishing());
    }
}
