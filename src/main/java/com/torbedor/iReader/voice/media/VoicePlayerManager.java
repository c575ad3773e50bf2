package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * Playback of audio books and albums: the chapter being played and the player state.
 */
public class VoicePlayerManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;

    private static final VoicePlayerManager INSTANCE = new VoicePlayerManager();

    private ChapterBean currentChapter;
    private int playState = STATE_IDLE;

    public static VoicePlayerManager getInstance() {
        return INSTANCE;
    }

    public ChapterBean getCurrentChapter() {
        return currentChapter;
    }

    /** STATE_PLAYING (3) while playing, STATE_IDLE before anything was played. */
    public int getPlayState() {
        return playState;
    }
}
