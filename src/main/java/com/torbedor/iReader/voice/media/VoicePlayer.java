package com.torbedor.iReader.voice.media;

/** The listening player as the shelf sees it. */
public class VoicePlayer {

    private static final VoicePlayer INSTANCE = new VoicePlayer();

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public void pause() {
        VoicePlayerManager.getInstance().pause();
    }
}
