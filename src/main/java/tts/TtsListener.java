package tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * Events of listening in the reader, for the reading screen.
 */
public interface TtsListener {

    /** Listening was switched off. */
    void onExit();

    /** Listening was switched on. */
    void onEnter();

    /** The voice mode changed: 0 local, 1 online. */
    void onModeChanged(int mode);

    /** The listening panel is to be shown. */
    void onShowPanel();

    /** The reading menu is to be closed. */
    void onDismissMenu();

    /** The stop timer was set, in minutes (0 = off). */
    void onTimeoutChanged(int minute);

    void onStatusChanged(TTSStatus ttsStatus);
}
