package com.noah.api;

/** Stand-in for the Noah ad SDK, which is not available here: holds the init settings only. */
public class NoahSdkConfig {
    public String appKey;
    public NoahOuterSettings outerSettings;

    /** Device ids the app supplies to the SDK. */
    public static abstract class NoahOuterSettings {
        public String getOAID() {
            return "";
        }

        public String getOAID2() {
            return "";
        }
    }

    public static class Builder {
        private final NoahSdkConfig config = new NoahSdkConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setOuterSettings(NoahOuterSettings settings) {
            config.outerSettings = settings;
            return this;
        }

        public NoahSdkConfig build() {
            return config;
        }
    }
}
