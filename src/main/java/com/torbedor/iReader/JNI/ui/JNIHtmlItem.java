package com.torbedor.iReader.JNI.ui;

/**
 * HTML the layout core renders inside a page: from htmlPath, or from htmlData when the path is
 * empty.
 */
public class JNIHtmlItem {
    public String htmlPath;
    public byte[] htmlData;

    public JNIHtmlItem() {
    }
}
