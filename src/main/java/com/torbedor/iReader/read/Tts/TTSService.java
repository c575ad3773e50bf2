/*
 * Supplies the settings a shared audio-notification base class asks for while text is read aloud.
 * These are the broadcast action for each notification button, the actions for show, update, clear
 * and foreground changes, the reader activity to open, and player type 3. Each method only returns
 * a constant, so the behaviour lives in the base class. A string changed here must also change
 * wherever that broadcast is sent or received.
 */
package com.torbedor.iReader.read.Tts;

import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;

/**
 * The notification of reading aloud in the reader: shown while listening, with play/pause and
 * exit buttons whose broadcasts the reader's TTS manager receives.
 */
public class TTSService extends AudioNotificationServiceBase {

    public static final String ACTION_SHOW = "com.torbedor.ireader.tts.shownotification";
    public static final String ACTION_UPDATE = "com.torbedor.ireader.tts.updatenotification";
    public static final String ACTION_CLEAR = "com.torbedor.ireader.tts.clearnotification";
    public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.tts.stopforeground";
    public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.tts.startforeground";

    /** The notification's player type for TTS. */
    public static final int PLAYER_TYPE = 3;

    @Override
    public String getPlayPauseAction() {
        // The button actions are written as literals, not constants, so a receiver must match each
        // string exactly, letter case included.
        return "com.torbedor.iReader.tts.play";
    }

    @Override
    public String getPreAction() {
        return "com.torbedor.iReader.tts.pre";
    }

    @Override
    public String getNextAction() {
        return "com.torbedor.iReader.tts.next";
    }

    @Override
    public String getCloseAction() {
        return "com.torbedor.iReader.tts.exit";
    }

    @Override
    public String getStopAction() {
        // Stop reuses the clear action, so a stop and a clear send the same broadcast.
        return ACTION_CLEAR;
    }

    @Override
    public Class getActivityClass() {
        // The notification opens the TXT book reader.
        return Activity_BookBrowser_TXT.class;
    }

    @Override
    public String getStartAction() {
        return ACTION_SHOW;
    }

    @Override
    public String getUpdateAction() {
        return ACTION_UPDATE;
    }

    @Override
    public int getPlayerType() {
        return PLAYER_TYPE;
    }

    @Override
    public String getStopForegroundAction() {
        return ACTION_STOP_FOREGROUND;
    }

    @Override
    public String getStartForegroundAction() {
        return ACTION_START_FOREGROUND;
    }
}
