package com.torbedor.iReader.JNI.engine;

/**
 * A piece of book text with its start and end positions, as handed to TTS.
 */
public class JNIPositionContent {
    public String posStart;
    public String posEnd;
    public String content;

    public JNIPositionContent(String posStart, String posEnd, String content) {
        this.posStart = posStart;
        this.posEnd = posEnd;
        this.content = content;
    }
}
