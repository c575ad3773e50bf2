package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.message.data.ActionCallback;

import app.push.PreferenceStore;

/** The push agents' reporting calls, carried out by app.push.PreferenceStore. */
public class PushReporter {
    private static final PushReporter INSTANCE = new PushReporter();

    public static PushReporter getInstance() {
        return INSTANCE;
    }

    /** After a registration: binds the current agent and records the push switch. */
    public void reportPushStatus() {
        PreferenceStore.getInstance().syncPushInfo();
    }

    /** Binds the push token (or alias) of the platform to this device on the server. */
    public void uploadAlias(String appKey, String token, String platform, ActionCallback<Object> callback) {
        PreferenceStore.getInstance().bindPushToken(appKey, token, platform, callback);
    }
}
