/*
 * Sends a "shelf_sign_click" event for a sign-in click, sending a null id as an empty string.
 */
package com.torbedor.iReader.sign;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Reports sign-in clicks. */
public class SignStatistics {

    public static void onSignClick(String signId) {
        BEvent.event("shelf_sign_click", signId == null ? "" : signId);
    }
}
