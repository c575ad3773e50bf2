package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Result of ZyImageLoader's loads, on the main thread. */
public interface ZyImageLoaderListener {

    /** isImmediate: the bitmap was in memory already. */
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception e, String url, Drawable errorDrawable);
}
