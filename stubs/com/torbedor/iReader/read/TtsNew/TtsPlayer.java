package com.torbedor.iReader.read.TtsNew;

/**
 * Stand-in for the speech engine SDK (the TTS plugin), which is not available here: it accepts
 * every request and speaks nothing, so it is never busy.
 */
public class TtsPlayer {

    /** Starts speaking the book at filePath from position. */
    public boolean start(String filePath, String position) {
        return true;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    /** True while the engine is still synthesizing. */
    public boolean isBusy() {
        return false;
    }
}
