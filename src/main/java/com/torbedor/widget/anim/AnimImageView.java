package com.torbedor.widget.anim;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that plays an animated background (e.g. a frame animation) while it is attached to a
 * window, and stops it when detached.
 */
public class AnimImageView extends ImageView {

    public AnimImageView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable bg = getBackground();
        if (bg instanceof Animatable) {
            ((Animatable) bg).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Drawable bg = getBackground();
        if (bg instanceof Animatable) {
            ((Animatable) bg).stop();
        }
        super.onDetachedFromWindow();
    }
}
