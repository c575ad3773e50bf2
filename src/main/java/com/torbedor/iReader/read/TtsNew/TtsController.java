package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;

/**
 * Listening (text to speech) outside the reader: which book is being listened to, and whether it
 * is loading, playing, paused or stopped. One controller lives while listening goes on; the
 * speech itself is done by the player.
 */
public class TtsController {

    public enum State {
        STOPPED,
        LOADING,
        PLAYING,
        PAUSED
    }

    private static TtsController instance;

    public final TtsPlayer player = new TtsPlayer();
    private State state = State.STOPPED;
    private TTSSaveBean saveBean;
    private int playProgress;

    private TtsController() {
    }

    /** The controller of the current listening, or null when nothing was listened to yet. */
    public static TtsController getInstance() {
        return instance;
    }

    private static State state() {
        return instance == null ? State.STOPPED : instance.state;
    }

    public static boolean isRunning() {
        return state() != State.STOPPED;
    }

    /** True while listening is on, playing or not. */
    public static boolean isTtsMode() {
        return isRunning();
    }

    public static boolean isPlaying() {
        return state() == State.PLAYING;
    }

    public static boolean isLoading() {
        return state() == State.LOADING;
    }

    public static TTSSaveBean getCurrentSaveBean() {
        return instance == null ? null : instance.saveBean;
    }

    /** True when the book listened to now is the one with this id (when positive) or file. */
    public static boolean isCurrentBook(String filePath, int bookId) {
        TTSSaveBean bean = getCurrentSaveBean();
        if (bean == null || !isRunning()) {
            return false;
        }
        if (bookId > 0 && bean.getBookID() > 0) {
            return bookId == bean.getBookID();
        }
        return !TextUtils.isEmpty(filePath) && filePath.equals(bean.getFilePath());
    }

    /**
     * Starts listening to bean's book from its position. startNow false loads it paused;
     * saveRecord keeps the bean so listening can be picked up later. params carries the open
     * options (first open, server position sync, reading time).
     */
    public static void play(TTSSaveBean bean, boolean startNow, boolean saveRecord, Bundle params) {
        if (bean == null || TextUtils.isEmpty(bean.getFilePath())) {
            return;
        }
        if (instance == null) {
            instance = new TtsController();
        } else if (instance.state != State.STOPPED) {
            instance.player.stop();
        }
        TtsController controller = instance;
        controller.saveBean = bean;
        controller.playProgress = 0;
        if (saveRecord) {
            BitmapRounder.saveBean(bean);
        }
        controller.state = State.LOADING;
        if (!controller.player.start(bean.getFilePath(), bean.getReadPosition())) {
            controller.state = State.STOPPED;
            return;
        }
        if (startNow) {
            controller.state = State.PLAYING;
        } else {
            controller.player.pause();
            controller.state = State.PAUSED;
        }
    }

    /** Goes on after a pause; does nothing when not paused. */
    public static void resume() {
        if (instance != null && instance.state == State.PAUSED) {
            instance.player.resume();
            instance.state = State.PLAYING;
        }
    }

    public static void pause() {
        if (instance != null && instance.state == State.PLAYING) {
            instance.player.pause();
            instance.state = State.PAUSED;
        }
    }

    /** Stops listening for reason (a BID.TTSStopBy value); the book stays the current one. */
    public static void stopTts(Enum<?> reason) {
        if (instance == null || instance.state == State.STOPPED) {
            return;
        }
        instance.player.stop();
        instance.state = State.STOPPED;
    }

    /** The floating player may be shown over the reader. */
    public static boolean isFloatWindowEnabled() {
        return FloatViewManager.getInstance().isEnabled();
    }

    public State getState() {
        return state;
    }

    /** Progress of the current chapter in percent, clamped to 0..100. */
    public void setPlayProgress(int progress) {
        playProgress = Math.max(0, Math.min(100, progress));
    }

    public int getPlayProgress() {
        return playProgress;
    }
}
