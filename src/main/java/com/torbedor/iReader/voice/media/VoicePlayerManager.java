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
    private final java.util.List<VoicePlayerListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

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

    public void addListener(VoicePlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoicePlayerListener listener) {
        listeners.remove(listener);
    }

    /** Pauses playback (state 4) and tells the listeners. */
    public void pause() {
        if (playState != STATE_PLAYING) {
            return;
        }
        playState = 4;
        for (VoicePlayerListener l : listeners) {
            l.onPlayerStateChanged(currentChapter, null, playState);
        }
    }
}
