package app.tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * What {@link TtsManager} tells the reader UI.
 */
public interface TtsCallback {

    /** Playback was paused (end of playing). */
    void onPause();

    void onStop();

    /** Refresh the parts named by the codes. */
    void onUpdateUi(int... what);

    /** Synthesis mode changed: 0 local, 1 online. */
    void onModeChange(int mode);

    /** The listening guide must be shown before the first start. */
    void onShowGuide();

    void onStatusChange(TTSStatus status);

    void onInitComplete();

    /** Minutes left on the stop timer. */
    void onRemainMinutesChange(int minutes);
}
