/*
 * Mutable playback settings that default to autoplay on, muted on and loop off. Each setter
 * returns this so settings chain, and Serializable lets the object travel in an Intent or Bundle.
 */
package com.evrovan.feedads.api.opensdk;

import java.io.Serializable;

/**
 * Playback options for video ads: start muted, start on its own, loop.
 */
public class VideoOption implements Serializable {
    private boolean autoPlay = true;
    private boolean muted = true;
    private boolean loop = false;

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public VideoOption setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }

    public VideoOption setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public boolean isLoop() {
        return loop;
    }

    public VideoOption setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }
}
