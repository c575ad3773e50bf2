package com.torbedor.iReader.tools;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/** A technical event (type, name, url, request, response) sent through the app's analytics. */
public class EventTracker {

    public static void trackEvent(String type, String name, String url, String request, String response) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("name", name);
            json.put("url", url == null ? "" : url);
            json.put("request", request == null ? "" : request);
            json.put("response", response == null ? "" : response);
            SensorsDataHelper.trackEvent2(type, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
