package com.sensorsdata.analytics.android.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Sensors Analytics SDK, which is not available here: events are not sent
 * anywhere; start, login and property calls are accepted and dropped.
 */
public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void enableDataCollect() {
    }

    public void login(String loginId) {
    }

    public void profileSet(String property, Object value) {
    }

    public void profileSet(JSONObject properties) {
    }

    public void registerSuperProperties(JSONObject superProperties) {
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void trackAppInstall(JSONObject properties) {
    }

    public void trackFragmentAppViewScreen() {
    }

    /** Returns the event name as the timer id. */
    public String trackTimerStart(String eventName) {
        return eventName;
    }

    public void trackTimerPause(String eventName) {
    }

    public void trackTimerResume(String eventName) {
    }

    public void trackTimerEnd(String eventName, JSONObject properties) {
    }

    public void trackViewScreen(Activity activity) {
    }

    public void trackViewScreen(Object fragment) {
    }
}
