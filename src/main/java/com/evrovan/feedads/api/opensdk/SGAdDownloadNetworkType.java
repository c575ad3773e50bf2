package com.evrovan.feedads.api.opensdk;

/**
 * Networks on which the SDK may download ad apps.
 */
public enum SGAdDownloadNetworkType {
    ALL,
    WIFI
}
