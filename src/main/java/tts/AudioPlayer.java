package tts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;

import book.BookController;

/**
 * Listening inside the reader: reads the open book aloud from the page shown, with the speech
 * engine, and tells the reading screen when listening starts, stops or changes state.
 */
public class AudioPlayer implements TTSController {

    private final BookController mBook;
    private final TtsPlayer mPlayer = new TtsPlayer();
    private LayoutCore mLayoutCore;
    private Handler mHandler;
    private TtsListener mListener;

    private TTSStatus mStatus = TTSStatus.Uninit;
    /** Whether a pause not asked for by the user is to be undone by resumePlay. */
    private boolean mNeedResume;
    /** While false, status changes are not reported (the page is being reloaded). */
    private boolean mListenEnabled = true;
    private int mTimeout;

    public AudioPlayer(Context context, LayoutCore layoutCore, BookController book) {
        mLayoutCore = layoutCore;
        mBook = book;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        mLayoutCore = layoutCore;
    }

    public void setTtsListener(TtsListener listener) {
        mListener = listener;
    }

    public void setCallback(TtsListener callback) {
        mListener = callback;
    }

    public TTSStatus getTTSStatus() {
        return mStatus;
    }

    public boolean isStatus(TTSStatus status) {
        return mStatus == status;
    }

    @Override
    public boolean isPlaying() {
        return mStatus == TTSStatus.Play;
    }

    /** Listening is on, playing or paused. */
    public boolean isActive() {
        return mStatus == TTSStatus.Play || mStatus == TTSStatus.Pause;
    }

    public boolean isRunning() {
        return isActive();
    }

    /** Paused, waiting to go on. */
    public boolean isIdle() {
        return mStatus == TTSStatus.Pause;
    }

    /** Starts listening from the page shown. */
    public void play() {
        if (mLayoutCore == null) {
            return;
        }
        boolean wasActive = isActive();
        if (!startAt(mLayoutCore.getPosition())) {
            return;
        }
        if (!wasActive && mListener != null) {
            mListener.onEnter();
        }
        setStatus(TTSStatus.Play);
    }

    public void pause() {
        pause(false);
    }

    /** @param byUser a pause the user asked for is not undone by resumePlay */
    public void pause(boolean byUser) {
        if (mStatus != TTSStatus.Play) {
            return;
        }
        mPlayer.pause();
        if (byUser) {
            mNeedResume = false;
        }
        setStatus(TTSStatus.Pause);
    }

    public void resume() {
        if (mStatus != TTSStatus.Pause) {
            return;
        }
        mPlayer.resume();
        mNeedResume = false;
        setStatus(TTSStatus.Play);
    }

    /** Goes on after a pause that was not the user's (a window over the page, a call...). */
    public void resumePlay() {
        if (mNeedResume) {
            resume();
        }
    }

    public void setNeedResume(boolean needResume) {
        mNeedResume = needResume;
    }

    public void stop() {
        stop(BID.TTSStopBy.notRecord, true);
    }

    /**
     * Stops listening.
     *
     * @param notify whether the reading screen is told that listening ended
     */
    public void stop(BID.TTSStopBy reason, boolean notify) {
        if (!isActive()) {
            return;
        }
        mPlayer.stop();
        mNeedResume = false;
        setStatus(TTSStatus.Stop);
        if (notify && mListener != null) {
            mListener.onExit();
        }
    }

    public void stopWithReason(BID.TTSStopBy reason, boolean notify) {
        stop(reason, notify);
    }

    public void stopSpeakingBy(BID.TTSStopBy reason, boolean notify) {
        stop(reason, notify);
    }

    public void stopBy(BID.TTSStopBy reason, boolean notify) {
        stop(reason, notify);
    }

    /** Switches between the local (0) and online (1) voice; listening goes on with it. */
    public void setMode(int mode) {
        if (mListener != null) {
            mListener.onModeChanged(mode);
        }
        if (isActive()) {
            reload();
        }
    }

    /** The voice of the current mode. */
    public void setVoice(String voice) {
        if (getVoiceMode() == 1) {
            readConfig().changeTTSVoiceOnlineTo(voice);
        } else {
            readConfig().changeTTSVoiceLocalTo(voice);
        }
        if (isActive()) {
            reload();
        }
    }

    public void setSpeed(int speed) {
        readConfig().mTTSSpeed = speed;
        if (isActive()) {
            reload();
        }
    }

    /** The stop timer in minutes (0 = off). */
    public void setTimeout(int minutes) {
        mTimeout = minutes;
        if (mListener != null) {
            mListener.onTimeoutChanged(minutes);
        }
    }

    /** Whether the user changed the stop timer since listening started. */
    private boolean mTimeoutChanged;

    public void setTimeoutChanged(boolean changed) {
        mTimeoutChanged = changed;
    }

    public boolean isTimeoutChanged() {
        return mTimeoutChanged;
    }

    public void reset() {
        release();
        mTimeout = 0;
        mTimeoutChanged = false;
    }

    /** Listening goes on from the start of the next chapter. */
    public void playNext() {
        if (mLayoutCore == null || !mLayoutCore.hasNextChap()) {
            return;
        }
        mLayoutCore.onGotoChap(mLayoutCore.getChapIndexCur() + 1);
        reload();
    }

    /** Listening goes on from the start of the previous chapter. */
    public void playPrev() {
        if (mLayoutCore == null || mLayoutCore.getChapIndexCur() <= 0) {
            return;
        }
        mLayoutCore.onGotoChap(mLayoutCore.getChapIndexCur() - 1);
        reload();
    }

    /** Starts speaking again from the page shown, keeping the state (after a page reload). */
    public void reload() {
        if (!isActive() || mLayoutCore == null) {
            return;
        }
        startAt(mLayoutCore.getPosition());
        if (mStatus == TTSStatus.Pause) {
            mPlayer.pause();
        }
    }

    public void setListenEnabled(boolean enabled) {
        mListenEnabled = enabled;
    }

    /**
     * A message of the layout core for the player: str1 is the position speech goes on from.
     *
     * @param type   the kind of message
     * @param status the state the core is in
     */
    public void sendMessage(JNIMessageStrs key, int type, int status) {
        if (key == null || TextUtils.isEmpty(key.str1) || !isActive()) {
            return;
        }
        startAt(key.str1);
        if (mStatus == TTSStatus.Pause) {
            mPlayer.pause();
        }
    }

    /** The TTS plugin is too old to be used; listening does not start. */
    public void onPluginVersionTooLow() {
        setStatus(TTSStatus.Uninit);
    }

    /** A newer TTS plugin is to be installed first; listening starts with the plugin present. */
    public void onPluginUpdate() {
        play();
    }

    /** The stop timer in minutes (0 = off). */
    public int getTimeout() {
        return mTimeout;
    }

    public String[] getLocalVoices() {
        return voice(readConfig().mTTSVoiceL);
    }

    public String[] getOnlineVoices() {
        return voice(readConfig().mTTSVoiceO);
    }

    public String[] getLocalVoiceName() {
        return voice(readConfig().mTTSNameL);
    }

    public String[] getOnlineVoiceName() {
        return voice(readConfig().mTTSNameO);
    }

    /** 0 local voice, 1 online voice. */
    public int getVoiceMode() {
        return readConfig().mTTSMode;
    }

    public void release() {
        if (isActive()) {
            mPlayer.stop();
        }
        mStatus = TTSStatus.Uninit;
        mNeedResume = false;
    }

    public void unbind() {
        mHandler = null;
        mLayoutCore = null;
    }

    private boolean startAt(String position) {
        String path = mBook == null || mBook.getBookItem() == null ? null : mBook.getBookItem().mFile;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return mPlayer.start(path, position);
    }

    private void setStatus(TTSStatus status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (mListenEnabled && mListener != null) {
            mListener.onStatusChanged(status);
        }
    }

    private static Config_Read readConfig() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    private static String[] voice(String value) {
        return TextUtils.isEmpty(value) ? new String[0] : new String[]{value};
    }
}
