package com.jd.ad.sdk.bl.initsdk;

/** Stand-in for the JD ad SDK, which is not available here: holds the init settings only. */
public class JADYunSdkConfig {
    public String appId;
    public boolean enableLog;
    public JADPrivateController privateController;

    public static class Builder {
        private final JADYunSdkConfig config = new JADYunSdkConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            config.enableLog = enableLog;
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            config.privateController = controller;
            return this;
        }

        public JADYunSdkConfig build() {
            return config;
        }
    }
}
