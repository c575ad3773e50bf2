package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/** The result of one image request: the bitmap and the key it is cached under. */
public class ImageContainer {

    public Bitmap mBitmap;
    public final String mCacheKey;
    public final String mRequestUrl;

    public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey) {
        mBitmap = bitmap;
        mRequestUrl = requestUrl;
        mCacheKey = cacheKey;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }
}
