package com.torbedor.iReader.JNI.ui;

/**
 * Two-number payload of a message the layout core posts to the reader, used as a point or as a
 * (chapter, value) pair.
 */
public class JNIMessageInts {
    public int x;
    public int y;

    public JNIMessageInts() {
    }

    public JNIMessageInts(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
