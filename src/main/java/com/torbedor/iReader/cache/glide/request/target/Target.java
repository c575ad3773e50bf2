package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;

/**
 * Receives the result of a load. The load itself runs in the Glide library; the target keeps
 * the library's target so that Glide.clear can cancel it.
 */
public abstract class Target<R> {

    private RequestManager mManager;
    private com.bumptech.glide.request.target.Target<?> mDelegate;

    public abstract void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation, GenericRequest request, boolean isFromMemoryCache);

    public void onLoadFailed(Exception e, String model, Drawable errorDrawable) {
    }

    public void onLoadCleared(Drawable placeholder) {
    }

    /** Binds the library target that delivers to this one (replacing an earlier load's). */
    public void bind(RequestManager manager, com.bumptech.glide.request.target.Target<?> delegate) {
        clear();
        mManager = manager;
        mDelegate = delegate;
    }

    /** Cancels the running load, if any. */
    public void clear() {
        if (mManager != null && mDelegate != null) {
            mManager.clear(mDelegate);
        }
        mManager = null;
        mDelegate = null;
    }
}
