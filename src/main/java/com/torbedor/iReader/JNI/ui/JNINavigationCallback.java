package com.torbedor.iReader.JNI.ui;

/**
 * Told by the layout core when a jump (to a chapter, a position or a percent) has landed.
 */
public interface JNINavigationCallback {
    void onNavigationSuccess();
}
