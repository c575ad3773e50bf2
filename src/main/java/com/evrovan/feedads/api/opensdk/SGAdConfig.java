/*
 * Immutable SDK settings made only through Builder: the private constructor copies each builder
 * field once, and getters return those values. Builder setters return the builder, so calls chain
 * before build.
 */
package com.evrovan.feedads.api.opensdk;

/**
 * Settings passed to AdSdkInitializer.initialize.
 */
public class SGAdConfig {
    private final String appId;
    private final boolean debug;
    private final boolean showDownloadNotification;
    private final SGAdDownloadNetworkType downloadNetworkType;

    private SGAdConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        showDownloadNotification = builder.showDownloadNotification;
        downloadNetworkType = builder.downloadNetworkType;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isShowDownloadNotification() {
        return showDownloadNotification;
    }

    public SGAdDownloadNetworkType getDownloadNetworkType() {
        return downloadNetworkType;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        /**
         * Unless changed, the download notification is shown and downloads are allowed on any
         * network.
         */
        private boolean showDownloadNotification = true;
        private SGAdDownloadNetworkType downloadNetworkType = SGAdDownloadNetworkType.ALL;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder showDownloadNotification(boolean show) {
            this.showDownloadNotification = show;
            return this;
        }

        public Builder downloadNetworkType(SGAdDownloadNetworkType type) {
            this.downloadNetworkType = type;
            return this;
        }

        public SGAdConfig build() {
            // build performs no checks, so appId stays null when it was never set, and each call
            // yields a new independent config.
            return new SGAdConfig(this);
        }
    }
}
