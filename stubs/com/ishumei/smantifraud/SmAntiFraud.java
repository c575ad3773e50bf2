package com.ishumei.smantifraud;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the Shumei device-fingerprint SDK, which is not available here: options are kept,
 * create() reports the error code -1 to the registered callback and no device id is known.
 */
public class SmAntiFraud {

    public interface IServerSmidCallback {
        void onSuccess(String boxData);

        void onError(int code);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private boolean shortBoxData;
        private Set<String> notCollect;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void usingShortBoxData(boolean shortBoxData) {
            this.shortBoxData = shortBoxData;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    private static IServerSmidCallback sCallback;

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        sCallback = callback;
    }

    public static void create(Context context, SmOption option) {
        if (sCallback != null) {
            sCallback.onError(-1);
        }
    }

    public static String getDeviceId() {
        return "";
    }
}
