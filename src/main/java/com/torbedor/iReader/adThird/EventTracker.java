package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/** Page events of the host screens, reported through SensorsDataHelper. */
public class EventTracker {

    /** Type of the page in front, as the analytics know it. */
    public static String getPageType() {
        return SensorsDataHelper.getPageType();
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties == null ? new JSONObject() : properties);
    }
}
