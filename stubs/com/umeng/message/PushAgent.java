package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

/** Stand-in for the Umeng push SDK, which is not available here: registration always fails, so no device token is issued. */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push not available");
        }
    }
}
