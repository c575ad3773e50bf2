/*
 * Parses a push message's style part into a PushStyle and reads back its kind, colors, custom flag
 * and picture entries. It then parses again with an empty kind and no JSON, to show what a blank
 * message leaves behind in a style that was already filled.
 */
package com.torbedor.iReader.thirdplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The style part of a push message: its kind, colors and picture entries. */
@RunWith(RobolectricTestRunner.class)
public class PushStyleTest {

    @Test
    public void styleColorsAndEntriesAreReadAsTheMessageGivesThem() throws Exception {
        PushStyle style = new PushStyle();
        // The JSON gives two of the colors: tfc is #FF0000 and cfc another. Of its three info
        // entries, the middle one has no index.
        style.onParser("5", new JSONObject("{\"tfc\":\"#FF0000\",\"cfc\":\"#00FF00\",\"info\":["
                + "{\"index\":0,\"type\":2,\"img\":\"big.png\"},{\"type\":1,\"img\":\"no-index.png\"},"
                + "{\"index\":1,\"type\":3,\"leftButtonText\":\"Read\"}]}"));
        assertTrue(style.hasCustom());
        assertEquals(Color.RED, style.getTitleColor());
        assertFalse("all three colors are needed", style.hasStyleColor());
        // The JSON has no background color, so 0 comes back.
        assertEquals(0, style.getBackgroundColor());
        assertEquals("an entry without index is left out", 2, style.mStyles.size());
        assertEquals("big.png", style.mStyles.get(0).img);
        assertEquals("Read", style.mStyles.get(1).leftButtonText);
        // The third entry has no img field, and it reads back as an empty string, not null.
        assertEquals("", style.mStyles.get(1).img);

        // This second parse reuses the same object, so the checks below show what an empty kind
        // with null data overwrites and what it keeps.
        style.onParser("", null);
        assertEquals("no style is style 4", String.valueOf(PushStyle.STYLE_ONE), style.mPushStyle);
        assertFalse(style.hasCustom());
        assertEquals("without data the colors and entries stay", 2, style.mStyles.size());
        assertEquals(Color.RED, style.getTitleColor());
    }
}
