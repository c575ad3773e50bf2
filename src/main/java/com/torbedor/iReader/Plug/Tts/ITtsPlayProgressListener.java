package com.torbedor.iReader.Plug.Tts;

/** Progress of the piece being spoken, from 0 to 1. */
public interface ITtsPlayProgressListener {

    void onSpeakProgress(TTSContent content, float progress);
}
