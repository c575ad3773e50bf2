/*
 * Holds the immutable connection settings for an MQTT client, built only through Builder. Builder
 * takes its defaults when it is constructed: the broker URI from settings, a SettingsInfoProvider
 * for the login, automatic reconnect and clean start on, a 10 s connect timeout and a 60 s
 * keep-alive. The private constructor copies each Builder field once into final fields.
 * SettingsInfoProvider works out the client id, user and password again on each call, from the
 * device and from settings.
 */
package org.eclipse.paho.mqttv5.client;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection settings for MqttHelper. The broker address and the login are settings (SPHelper
 * keys below); by default the broker is tcp://127.0.0.1:1883 and the login is this device's id
 * (user name when logged in).
 */
public class IMqttInitConfig {
    public static final String KEY_SERVER_URI = "mqtt_server_uri";
    public static final String KEY_USERNAME = "mqtt_username";
    public static final String KEY_PASSWORD = "mqtt_password";
    public static final String DEFAULT_SERVER_URI = "tcp://127.0.0.1:1883";

    private final String serverURI;
    private final boolean test;
    private final IMqttInfoProvider mqttInfoProvider;
    private final boolean automaticReconnect;
    private final Map<String, String> customWebSocketHeaders;
    private final boolean cleanStart;
    private final int connectionTimeout;
    private final int keepAliveInterval;

    /**
     * Copies each Builder field once, so a built config does not follow later Builder changes,
     * except through the headers map that both share.
     */
    private IMqttInitConfig(Builder b) {
        serverURI = b.serverURI;
        test = b.test;
        mqttInfoProvider = b.mqttInfoProvider;
        automaticReconnect = b.automaticReconnect;
        customWebSocketHeaders = b.customWebSocketHeaders;
        cleanStart = b.cleanStart;
        connectionTimeout = b.connectionTimeout;
        keepAliveInterval = b.keepAliveInterval;
    }

    public String getServerURI() {
        return serverURI;
    }

    public boolean isTest() {
        return test;
    }

    public IMqttInfoProvider getMqttInfoProvider() {
        return mqttInfoProvider;
    }

    public boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    public Map<String, String> getCustomWebSocketHeaders() {
        return customWebSocketHeaders;
    }

    public boolean isCleanStart() {
        return cleanStart;
    }

    /** Seconds. */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /** Seconds. */
    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public static class Builder {
        /**
         * Read when the Builder is constructed, so a URI stored in settings later needs a new
         * Builder.
         */
        private String serverURI = SPHelper.getInstance().getString(KEY_SERVER_URI, DEFAULT_SERVER_URI);
        /**
         * No Builder setter changes this, so isTest() on a built config reports false.
         */
        private boolean test;
        private IMqttInfoProvider mqttInfoProvider = new SettingsInfoProvider();
        private boolean automaticReconnect = true;
        private Map<String, String> customWebSocketHeaders = new HashMap<>();
        private boolean cleanStart = true;
        private int connectionTimeout = 10;
        private int keepAliveInterval = 60;

        public Builder setCustomWebSocketHeaders(Map<String, String> headers) {
            // Null becomes a new empty map, so getCustomWebSocketHeaders never returns null. A
            // non-null map is kept by reference, so later changes to it show in the built config.
            customWebSocketHeaders = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public IMqttInitConfig build() {
            return new IMqttInitConfig(this);
        }
    }

    /** Login from the settings, defaulting to this device (and the user name when logged in). */
    static class SettingsInfoProvider implements IMqttInfoProvider {
        @Override
        public String clientId() {
            // Package name and Android id joined by an underscore: package "a.b" and id "x1" give
            // "a.b_x1".
            return DeviceInfor.getApkPackageName() + "_" + DeviceInfor.getAndroidId();
        }

        @Override
        public String username() {
            String user = PluginRely.getUserName();
            // Order of choice: a stored KEY_USERNAME wins; otherwise the logged-in user name;
            // otherwise, when that is null or empty, the Android id.
            return SPHelper.getInstance().getString(KEY_USERNAME, TextUtils.isEmpty(user) ? DeviceInfor.getAndroidId() : user);
        }

        @Override
        public String password() {
            // A stored KEY_PASSWORD wins, otherwise the Android id. It is read again on each call,
            // so a changed setting applies to the next connect.
            return SPHelper.getInstance().getString(KEY_PASSWORD, DeviceInfor.getAndroidId());
        }
    }
}
