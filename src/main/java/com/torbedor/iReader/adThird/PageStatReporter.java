package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/**
 * Reports that a page was shown, as the "page_show" event with the page's key and name.
 */
public class PageStatReporter {

    public static void reportPageShow(String pageKey, String pageName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_key", pageKey);
            properties.put("page", pageName);
            SensorsDataHelper.trackEvent2("page_show", properties);
        } catch (Exception e) {
        }
    }
}
