/*
 * Carries one channel move and reacts to its animation: at start it marks the my-channel grid as
 * animating, and at end it posts an ApplyChannelChangesRunnable, which reads these fields, to the
 * fragment's handler.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torbedor.iReader.bookLibrary.model.Channel;

class MoveAnimationListener extends AnimatorListenerAdapter {
    /**
     * True when the channel leaves the my-channel grid; position is its index in the grid it
     * leaves.
     */
    final boolean toMy;
    final int position;
    final Channel channel;
    final ChannelManagerFragment fragment;


    MoveAnimationListener(ChannelManagerFragment fragment, boolean toMy, int position, Channel channel) {
        this.fragment = fragment;
        this.toMy = toMy;
        this.position = position;
        this.channel = channel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.myChannelGrid.setAnimating(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // 通过post延后更新列表数据
        fragment.getHandler().post(new ApplyChannelChangesRunnable(this));
    }

}
