/*
 * Checks URL's static helpers on plain strings. appendURLParam adds the channel and version
 * parameters after ? or & depending on whether a query already exists. toConversion prefixes only
 * paths that start with a single slash with URL_BASE. replaceUrlParam overwrites an existing query
 * value or adds a missing one.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backend addresses: the common parameters join with the right separator; paths become full addresses. */
@RunWith(RobolectricTestRunner.class)
public class URLTest {

    @Test
    public void commonParametersJoinWithTheRightSeparator() {
        // The common part is ch then ver, built from Device's constants, so a change to that order
        // or to the separator breaks all three checks.
        String common = "ch=" + Device.CHANNEL_ID + "&ver=" + Device.APP_UPDATE_VERSION;
        assertTrue(URL.appendURLParam("http://h/a", false, false).endsWith("/a?" + common));
        assertTrue(URL.appendURLParam("http://h/a?x=1", false, false).endsWith("/a?x=1&" + common));
        assertTrue(URL.appendURLParam(URL.URL_GOLD_CONFIG, false, false).endsWith("/api/gold/config?" + common));
    }

    @Test
    public void relativePathsBecomeBackendAddressesAndParametersAreReplaced() {
        assertEquals(URL.URL_BASE + "/api/x", URL.toConversion("/api/x"));
        assertEquals("//cdn/x", URL.toConversion("//cdn/x"));
        assertEquals("http://o/x", URL.toConversion("http://o/x"));

        Uri replaced = Uri.parse(URL.replaceUrlParam("http://h/a?bid=1&p=2", "bid", "9"));
        assertEquals("9", replaced.getQueryParameter("bid"));
        assertEquals("2", replaced.getQueryParameter("p"));
        assertEquals("5", Uri.parse(URL.replaceUrlParam("http://h/a", "p", "5")).getQueryParameter("p"));
    }
}
