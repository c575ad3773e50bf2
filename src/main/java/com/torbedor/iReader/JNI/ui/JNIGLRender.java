package com.torbedor.iReader.JNI.ui;

/**
 * The view the layout core draws into; the core asks it to draw again after a change.
 */
public interface JNIGLRender {
    void requestRender();
}
