package com.torbedor.iReader.JNI.ui;

/**
 * HTML patch the layout core appends after a chapter (chapter end pages).
 */
public class JNIChapterPatchItem {
    public String htmlPath;
    public String baseUrl;
    public byte[] htmlData;
    /** True when the patch must start on a page of its own. */
    public boolean forbidSelfPage;

    public JNIChapterPatchItem(String htmlPath, String baseUrl, byte[] htmlData) {
        this.htmlPath = htmlPath;
        this.baseUrl = baseUrl;
        this.htmlData = htmlData;
    }
}
