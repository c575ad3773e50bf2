package com.torbedor.iReader.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs once, when the user's grid is about to draw after a finished move: the cells take their
 * new places, so offsets left by the animation are cleared.
 */
class ChannelGridPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ApplyChannelChangesRunnable runnable;
    final ViewTreeObserver observer;

    ChannelGridPreDrawListener(ApplyChannelChangesRunnable runnable, ViewTreeObserver observer) {
        this.runnable = runnable;
        this.observer = observer;
    }

    @Override
    public boolean onPreDraw() {
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            runnable.listener.fragment.myChannelGrid.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        ChannelManagerFragment fragment = runnable.listener.fragment;
        for (int i = 0; i < fragment.myChannelGrid.getChildCount(); i++) {
            View child = fragment.myChannelGrid.getChildAt(i);
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
        fragment.animating = false;
        return true;
    }
}
