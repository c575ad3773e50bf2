package com.torbedor.iReader.cache.glide.request.target;

/** A target that only hands the result to onResourceReady. */
public abstract class SimpleTarget<R> extends Target<R> {
}
