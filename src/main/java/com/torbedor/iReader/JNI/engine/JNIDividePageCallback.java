package com.torbedor.iReader.JNI.engine;

/**
 * Progress of the layout core counting the pages of the whole book: onChange gets the number of
 * chapters divided so far.
 */
public interface JNIDividePageCallback {
    void onStart();

    void onChange(int status);

    void onEnd();
}
