package com.evrovan.feedads.api.opensdk;

/**
 * Playback events of a video ad.
 */
public interface SGVideoAdListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(SGAdError error);
}
