/*
 * Wraps the Glide library behind an older style of call so that app code can write
 * Glide.with(context).load(model).into(target), .downloadOnly(target) and Glide.clear(target).
 * Each call to with builds a fresh RequestManager around the library's manager for that context,
 * and load returns a DrawableRequest holding the model and an optional listener. into and
 * downloadOnly build a library CustomTarget that forwards its three callbacks to the app's Target.
 * They bind that delegate to the Target before the load starts, so clear can later cancel it
 * through the same manager.
 */
package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.cache.glide.load.resource.drawable.GlideDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.target.Target;

import java.io.File;

/**
 * The image loading calls of the app, done by the Glide library:
 * Glide.with(context).load(model).into(target) or .downloadOnly(target), and Glide.clear(target).
 */
public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    /** Cancels the load delivering to target. */
    public static void clear(Target<?> target) {
        // A null target is ignored; otherwise Target.clear cancels the bound library load and
        // forgets it, so calling clear twice is harmless.
        if (target != null) {
            target.clear();
        }
    }

    public static class RequestManager {
        private final com.bumptech.glide.RequestManager mManager;

        RequestManager(Context context) {
            // The library manager follows the lifecycle of the given context, so a load made
            // through an activity's manager is tied to that activity.
            mManager = com.bumptech.glide.Glide.with(context);
        }

        /** model: url, File, Uri or resource id (Integer). */
        public DrawableRequest load(Object model) {
            return new DrawableRequest(mManager, model);
        }
    }

    public static class DrawableRequest {
        private final com.bumptech.glide.RequestManager mManager;
        private final Object mModel;
        private RequestListener<Drawable> mListener;

        DrawableRequest(com.bumptech.glide.RequestManager manager, Object model) {
            mManager = manager;
            mModel = model;
        }

        public DrawableRequest listener(RequestListener<Drawable> listener) {
            mListener = listener;
            return this;
        }

        /** Loads the image and hands it to target as a GlideDrawable. */
        public <T extends Target<GlideDrawable>> T into(final T target) {
            // The delegate adapts library callbacks to the app's signature: no animation (null), a
            // GenericRequest that carries only the model, and isFromMemoryCache always false.
            // Failures pass a null exception and the model as text, so a null model arrives as
            // "null".
            CustomTarget<Drawable> delegate = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    target.onResourceReady(new GlideDrawable(resource), null, new GenericRequest(mModel), false);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    target.onLoadFailed(null, String.valueOf(mModel), errorDrawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    target.onLoadCleared(placeholder);
                }
            };
            // Binding comes before the load starts: bind first cancels whatever earlier load this
            // target was bound to, so an older result can no longer land in the same target after
            // the new one.
            target.bind(mManager, delegate);
            RequestBuilder<Drawable> builder = mManager.load(mModel);
            // The listener is optional; without one the builder is used unchanged.
            if (mListener != null) {
                builder = builder.listener(mListener);
            }
            builder.into(delegate);
            return target;
        }

        /** Downloads the image into Glide's disk cache and hands the cached file to target. */
        public <T extends Target<File>> T downloadOnly(final T target) {
            CustomTarget<File> delegate = new CustomTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    target.onResourceReady(resource, null, new GenericRequest(mModel), false);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    target.onLoadFailed(null, String.valueOf(mModel), errorDrawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    target.onLoadCleared(placeholder);
                }
            };
            target.bind(mManager, delegate);
            // The library's downloadOnly builder yields the file in its disk cache rather than a
            // decoded image, so target receives that cache file and not a copy.
            mManager.downloadOnly().load(mModel).into(delegate);
            return target;
        }
    }
}
