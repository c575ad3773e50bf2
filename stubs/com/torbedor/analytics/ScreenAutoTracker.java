package com.torbedor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Sensors Analytics SDK's page-view properties interface, which is not available here. */
public interface ScreenAutoTracker {
    String getScreenUrl();

    JSONObject getTrackProperties() throws JSONException;
}
