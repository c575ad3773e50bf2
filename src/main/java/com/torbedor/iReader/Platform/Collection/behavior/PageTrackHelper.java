/*
 * Writes page_type and page_name into the given JSON object in place; a null object is ignored and
 * a failed put is swallowed.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import org.json.JSONObject;

/** Adds the page fields to a report. */
public class PageTrackHelper {

    public static void putPageInfo(JSONObject json, String pageType, String pageName) {
        if (json == null) {
            return;
        }
        try {
            json.put("page_type", pageType);
            json.put("page_name", pageName);
        } catch (Exception ignored) {
        }
    }
}
