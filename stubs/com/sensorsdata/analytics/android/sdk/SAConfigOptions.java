package com.sensorsdata.analytics.android.sdk;

/** Stand-in for the Sensors Analytics SDK's start options, which are not available here: the options are kept but nothing reads them. */
public class SAConfigOptions {
    private final String serverUrl;
    private boolean dataCollectEnabled = true;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        return this;
    }

    public SAConfigOptions disableDataCollect() {
        dataCollectEnabled = false;
        return this;
    }

    public boolean isDataCollectEnabled() {
        return dataCollectEnabled;
    }
}
