package com.torbedor.iReader.task.gold.view;

/**
 * Clicks on a gold progress layout: on the progress ring, or on the label shown when logged out.
 */
public interface OnGoldLayoutClickListener {

    void onProgressLayoutClick();

    void onUnloginLayoutClick();
}
