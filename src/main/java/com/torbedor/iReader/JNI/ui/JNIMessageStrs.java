package com.torbedor.iReader.JNI.ui;

/**
 * Text payload of a message the layout core posts to the reader: str1 is the main value (a
 * position, a link, a selected text), str2 the second one when the message has one.
 */
public class JNIMessageStrs {
    public String str1;
    public String str2;

    public JNIMessageStrs() {
    }

    public JNIMessageStrs(String str1, String str2) {
        this.str1 = str1;
        this.str2 = str2;
    }
}
