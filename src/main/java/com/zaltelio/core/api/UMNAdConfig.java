/*
 * Immutable ad SDK settings. The Builder gathers the app id, user info, debug flag and privacy
 * config through chained setters, and build copies them into the private constructor. Anything not
 * set stays null or false.
 */
package com.zaltelio.core.api;

import java.util.Map;

/**
 * Settings for UMNAdManager.init, made with the Builder.
 */
public class UMNAdConfig {

    private final String appId;
    private final Map<String, String> userInfo;
    private final boolean debug;
    private final UMNPrivacyConfig privacyConfig;

    private UMNAdConfig(Builder builder) {
        appId = builder.appId;
        // The map reference is kept as given and not copied, so later changes to the caller's map
        // show through getUserInfo.
        userInfo = builder.userInfo;
        debug = builder.debug;
        privacyConfig = builder.privacyConfig;
    }

    /**
     * This is null when setAppId was never called. UMNAdManager.start turns a null or empty id
     * into ERROR_NO_APP_ID.
     */
    public String getAppId() {
        return appId;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    public boolean isDebug() {
        return debug;
    }

    public UMNPrivacyConfig getPrivacyConfig() {
        return privacyConfig;
    }

    public static class Builder {
        private String appId;
        private Map<String, String> userInfo;
        private boolean debug;
        private UMNPrivacyConfig privacyConfig;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setConfigUserInfo(Map<String, String> userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPrivacyConfig(UMNPrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        /**
         * Each call returns a new config, so setter calls made afterwards do not change configs
         * that were already built.
         */
        public UMNAdConfig build() {
            return new UMNAdConfig(this);
        }
    }
}
