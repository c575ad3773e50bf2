package com.torbedor.iReader.ui.extension.view.listener;

/**
 * Actions of the listening (TTS) settings window.
 */
public interface ListenerTTSWindow {

    /** Stop listening. */
    void onExit();

    /** Open the stop timer. */
    void onShowTimeout();

    /** The related audio book entry was tapped. */
    void onClickTing();

    void onChangeSpeed(int speed);

    /** Whether the voice id of type (0 local, 1 online) may be taken now. */
    boolean canChangeVoice(int type, String voiceId);

    void onChangeVoice(int type, String voiceId, String voiceName);
}
