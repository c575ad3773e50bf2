/*
 * Maps left and right fling gestures on the reading menu to the next and previous page of the
 * fragment's layout core.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.Listener_Flying;

class FlyingPageListener implements Listener_Flying {
    final ShowReadMenuTask task;

    FlyingPageListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void onFlyingLeft() {
        // With no layout core the fling is dropped.
        if (task.fragment.layoutCore != null) {
            task.fragment.layoutCore.onNextPage(0, 0);
        }
    }

    @Override
    public void onFlyingRight() {
        if (task.fragment.layoutCore != null) {
            task.fragment.layoutCore.onPrevPage(0, 0);
        }
    }
}
