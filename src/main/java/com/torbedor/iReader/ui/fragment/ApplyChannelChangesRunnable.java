/*
 * Applies a finished channel move to the data: it takes the channel out of one adapter at the
 * recorded position, appends it to the other, refreshes both grids, clears the grid's animating
 * state and registers a pre-draw listener on the my-channel grid.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.ViewTreeObserver;

class ApplyChannelChangesRunnable implements Runnable {

    final MoveAnimationListener listener;

    ApplyChannelChangesRunnable(MoveAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MoveAnimationListener moveAnimationListener = listener;
        //刷新列表
        if (moveAnimationListener.toMy) {
            moveAnimationListener.fragment.myChannelAdapter.removeItem(moveAnimationListener.position);
            moveAnimationListener.fragment.moreChannelAdapter.addItem(moveAnimationListener.channel);
        } else {
            moveAnimationListener.fragment.moreChannelAdapter.removeItem(moveAnimationListener.position);
            moveAnimationListener.fragment.myChannelAdapter.addItem(moveAnimationListener.channel);
        }
        moveAnimationListener.fragment.myChannelAdapter.notifyDataSetChanged();
        moveAnimationListener.fragment.moreChannelAdapter.notifyDataSetChanged();
        moveAnimationListener.fragment.myChannelGrid.setAnimating(false);
        // 为下面添加预绘制OnPreDrawListener
        final ViewTreeObserver observer = moveAnimationListener.fragment.myChannelGrid.getViewTreeObserver();
        observer.addOnPreDrawListener(new ChannelGridPreDrawListener(this, observer));
    }
}
