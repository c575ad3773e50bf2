package com.torbedor.iReader.Plug.Tts;

/**
 * State of the speech player. The ordinal is sent to the notification service, which draws
 * ordinal 3 (Play) as playing.
 */
public enum TTSStatus {
    Uninit,
    Ready,
    Stop,
    Play,
    Pause
}
