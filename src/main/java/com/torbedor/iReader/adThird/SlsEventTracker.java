package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/** Sends one event with its properties through the app's analytics (SensorsDataHelper). */
public class SlsEventTracker {

    public static void track(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties);
    }
}
