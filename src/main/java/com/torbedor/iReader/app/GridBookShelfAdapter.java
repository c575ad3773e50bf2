package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/** Feature switches read at start-up; MQTT (the app's long connection) is off unless turned on. */
public class GridBookShelfAdapter {
    public static final String KEY_MQTT_ENABLED = "mqtt_enabled";

    public static boolean isMqttEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_MQTT_ENABLED, false);
    }
}
