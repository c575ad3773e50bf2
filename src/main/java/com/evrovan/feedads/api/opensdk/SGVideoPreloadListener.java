package com.evrovan.feedads.api.opensdk;

/**
 * Result of caching a video ad's file before it is shown.
 */
public interface SGVideoPreloadListener {
    void onVideoCached();

    void onVideoCachedFailed();
}
