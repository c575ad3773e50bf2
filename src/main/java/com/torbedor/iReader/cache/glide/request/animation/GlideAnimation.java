package com.torbedor.iReader.cache.glide.request.animation;

/** A transition to run when a result is shown; targets receive null when there is none. */
public interface GlideAnimation<R> {
}
