package com.torbedor.iReader.Plug.Tts;

import java.util.List;

/**
 * The speech player of the TTS plugin. The host pushes text pieces and the player reports through
 * the listeners given to {@link #init} and {@link #setPlayProgressListener}.
 */
public interface ITtsPlay {

    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    /** Appends pieces to the queue. */
    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void stop();

    /** Drops the queued pieces; immediate also cuts the piece being spoken. */
    void cancel(boolean immediate);

    void nextSentence();

    void preSentence();

    TTSStatus getStatus();

    /** True for online synthesis, false for local. */
    void setTTSMode(boolean online);

    void setSpeed(int speed);

    void setVoice(String voiceId);

    void setVolume(int volume);

    int getSupplier();
}
