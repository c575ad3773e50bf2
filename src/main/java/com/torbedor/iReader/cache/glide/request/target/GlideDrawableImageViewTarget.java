/*
 * Shows a loaded GlideDrawable in an ImageView and starts animated results with a loop limit. A
 * failure shows the error drawable when one is given, and clearing puts the placeholder in.
 */
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torbedor.iReader.cache.glide.load.resource.drawable.GlideDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;

/** Shows the result in an ImageView; an animated GIF plays maxLoopCount times (below 1: forever). */
public class GlideDrawableImageViewTarget extends Target<GlideDrawable> {

    private final ImageView mView;
    private final int mMaxLoopCount;

    public GlideDrawableImageViewTarget(ImageView view) {
        // -1 is below 1, so by default an animated result loops forever.
        this(view, -1);
    }

    public GlideDrawableImageViewTarget(ImageView view, int maxLoopCount) {
        mView = view;
        mMaxLoopCount = maxLoopCount;
    }

    public ImageView getView() {
        return mView;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation, GenericRequest request, boolean isFromMemoryCache) {
        // The drawable is set on the view before it is started, so the view is already its
        // callback when the first frames are invalidated.
        mView.setImageDrawable(resource);
        if (resource.isAnimated()) {
            resource.setLoopCount(mMaxLoopCount);
            resource.start();
        }
    }

    @Override
    public void onLoadFailed(Exception e, String model, Drawable errorDrawable) {
        // With no error drawable, the view keeps whatever it showed before.
        if (errorDrawable != null) {
            mView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // The placeholder may be null, which empties the view. The cleared resource is then no
        // longer drawn after the library releases it.
        mView.setImageDrawable(placeholder);
    }
}
