package com.ap.android.trunk.sdk.core.utils.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import http.TaskCallback;

/**
 * GET of an image, decoded with the given bitmap config. A body that is no image is an error.
 */
public class ImageRequest extends APRequest<Bitmap> {
    private final Bitmap.Config config;

    public ImageRequest(String url, int timeoutMs, Bitmap.Config config, TaskCallback<Bitmap> callback) {
        super(url, TaskCallbacks.wrap(callback));
        this.timeoutMs = timeoutMs;
        this.config = config;
    }

    @Override
    protected Bitmap parse(byte[] body) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length, options);
        if (bitmap == null) {
            throw new Exception("not an image: " + url);
        }
        return bitmap;
    }
}
