package com.torbedor.iReader.Plug.Tts;

/**
 * Events of the speech player.
 */
public interface ITtsPlayListener {

    void onStatusChange(TTSStatus status);

    /** The piece now being spoken. */
    void onContentChange(TTSContent content);

    void onError(ErrorCode errorCode);

    /**
     * Init result. flag holds what the player supports: 1 volume, 2 voice, 4 speed, 8 mode
     * (local/online), 16 supplier. The voice id and name lists are parallel.
     */
    void onInitComplete(boolean ok, int flag, String[] localIds, String[] localNames,
                        String[] onlineIds, String[] onlineNames);

    /** The queue runs low: content is the last queued piece (or null when none was queued). */
    void onNeedMoreContent(LoadDirction direction, TTSContent content);

    /** A piece was spoken to its end. */
    void onContentComplete(TTSContent content);
}
