package com.torbedor.iReader.widget;

import android.graphics.Bitmap;

/** Picture helpers for player and share backgrounds. */
public class PlayerCallback {

    /**
     * A strong blur: source shrunk to width x height, smoothed passes times, then scaled back to
     * its size.
     */
    public static Bitmap blur(Bitmap source, int width, int height, int passes) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        for (int i = 1; i < passes; i++) {
            Bitmap half = Bitmap.createScaledBitmap(small, Math.max(1, width / 2), Math.max(1, height / 2), true);
            small = Bitmap.createScaledBitmap(half, width, height, true);
        }
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
