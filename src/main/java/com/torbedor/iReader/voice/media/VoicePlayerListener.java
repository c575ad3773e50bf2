package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/** Events of the listening player; subclasses override what they need. */
public class VoicePlayerListener {

    public void cancel(int bookId, int errorCode) {
    }

    public void onMediaError(int bookId, int errorCode, Exception e) {
    }

    public void onPlayerStateChanged(ChapterBean item, String info, int state) {
    }
}
