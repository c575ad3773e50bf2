/*
 * Wraps any loaded Drawable, a still bitmap or an animated GIF, so that targets handle one type.
 * Drawing, bounds, alpha, color filter, opacity and intrinsic size are all passed to the wrapped
 * drawable. The wrapper makes itself that drawable's callback and re-raises its invalidate and
 * schedule requests as its own. That way, GIF frame updates reach whatever view holds the wrapper.
 * Animation calls are forwarded only when the wrapped drawable is Animatable.
 */
package com.torbedor.iReader.cache.glide.load.resource.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/** A loaded image (a still bitmap or an animated GIF), drawn through the drawable it wraps. */
public class GlideDrawable extends Drawable implements Animatable, Drawable.Callback {

    private final Drawable mDrawable;

    public GlideDrawable(Drawable drawable) {
        mDrawable = drawable;
        // Without this callback, the wrapped GIF's frame invalidations would reach no view and the
        // animation would not repaint. This replaces any callback the drawable had before.
        mDrawable.setCallback(this);
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public boolean isAnimated() {
        // Any Animatable counts as animated, but setLoopCount below acts only on a GifDrawable.
        return mDrawable instanceof Animatable;
    }

    /** How often a GIF plays; a value below 1 loops forever. */
    public void setLoopCount(int loopCount) {
        // Loop counts below 1 map to LOOP_FOREVER: -1 or 0 loop forever, while 3 plays three
        // times. Drawables that are not GIFs ignore the call.
        if (mDrawable instanceof GifDrawable) {
            ((GifDrawable) mDrawable).setLoopCount(loopCount < 1 ? GifDrawable.LOOP_FOREVER : loopCount);
        }
    }

    @Override
    public void start() {
        if (mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).start();
        }
    }

    @Override
    public void stop() {
        if (mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return mDrawable instanceof Animatable && ((Animatable) mDrawable).isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The wrapped drawable is given the wrapper's bounds so that it draws in the same
        // rectangle the view assigned to the wrapper.
        mDrawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        // The real image size is passed up so that an ImageView scales by the image and not by the
        // wrapper.
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Each request from the wrapped drawable is re-raised as this wrapper's own, so the holder
        // of the wrapper repaints or schedules the next frame.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
