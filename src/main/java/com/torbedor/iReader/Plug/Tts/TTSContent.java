package com.torbedor.iReader.Plug.Tts;

/**
 * A piece of text to speak; mPos is the host's position object, handed back in callbacks as it
 * was given.
 */
public class TTSContent {

    public Object mPos;
    public String mContent;

    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }
}
