/*
 * Blurs a bitmap by shrinking it by max(2, radius) and scaling it back up, so fine detail is lost
 * in the enlargement.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;

/** Cheap blur: scale down, then back up. */
public class BlurUtil {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // Radius 0 or 1 still shrinks by 2; for example, radius 10 on a 300x200 source gives
        // 30x20, then 300x200 again.
        int factor = Math.max(2, radius);
        // Dimensions are clamped to 1, because a zero width or height cannot be scaled.
        int w = Math.max(1, source.getWidth() / factor);
        int h = Math.max(1, source.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
