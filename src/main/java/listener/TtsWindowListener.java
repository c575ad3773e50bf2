package listener;

import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSWindow;

/**
 * The reading screen's view of the listening window: the window's actions are passed on under the
 * names the reading screen uses.
 */
public interface TtsWindowListener extends ListenerTTSWindow {

    void onClose();

    /** May the voice of mode (0 local, 1 online) be taken now. */
    boolean onModeChange(int mode, String voiceOnline);

    void onVoiceChange(int mode, String voiceIdentifier, String voiceName);

    void onRecordEnd();

    void onSpeedChange(int speedIndex);

    void onTimeout();

    @Override
    default void onExit() {
        onClose();
    }

    @Override
    default void onShowTimeout() {
        onTimeout();
    }

    @Override
    default void onClickTing() {
        onRecordEnd();
    }

    @Override
    default void onChangeSpeed(int speed) {
        onSpeedChange(speed);
    }

    @Override
    default boolean canChangeVoice(int type, String voiceId) {
        return onModeChange(type, voiceId);
    }

    @Override
    default void onChangeVoice(int type, String voiceId, String voiceName) {
        onVoiceChange(type, voiceId, voiceName);
    }
}
