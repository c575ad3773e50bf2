package com.torbedor.iReader.ui.view.widget;

/** A pull-down of a page: percent of the way to target (distance of max pixels pulled). */
public interface OnPullDownListener {
    void onPullDown(float percent, int target, int distance, int max);
}
