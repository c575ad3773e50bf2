package com.torbedor.iReader.JNI.ui;

import com.torbedor.iReader.JNI.controler.PageView;

/**
 * Fills the ad and entry slots of a page: the core hands over the page view and the slot, and
 * the reader adds its views to the page.
 */
public interface JNIAdItemCallback {
    default void onDrawPageAdItem(PageView pageView, JNIAdItem item) {
    }
}
