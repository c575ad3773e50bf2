/*
 * Bitmap helpers: validity checks, a default cover chosen by book type, drawable-to-bitmap
 * conversion, file decoding with power-of-two downsampling, and a network fetch. isEmptyBitmap and
 * getCoverStyle only delegate, and the decode and fetch paths return null on failure rather than
 * throwing.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Bitmap helpers: validity checks, decoding, default covers.
 */
public class BitmapUtil {

    /** Book types with their own default cover. */
    private static final int TYPE_TXT = 1;
    private static final int TYPE_EPUB = 5;

    /**
     * The 15-second limit applies separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Null, recycled or without pixels. */
    public static boolean isInvalid(Bitmap bitmap) {
        // isRecycled is true for null, so getWidth is never called on a null bitmap.
        return isRecycled(bitmap) || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    /** The default cover drawn for a book of this type until its own cover is there. */
    public static Bitmap getCoverType(int bookType) {
        // Types other than 1 and 5 get the generic cover.
        int resId;
        if (bookType == TYPE_TXT) {
            resId = R.drawable.ic_bookshelf_cover_txt;
        } else if (bookType == TYPE_EPUB) {
            resId = R.drawable.ic_bookshelf_cover_epub;
        } else {
            resId = R.drawable.cover_default;
        }
        // The resource is decoded anew on every call, and nothing is cached.
        return BitmapFactory.decodeResource(APP.getAppContext().getResources(), resId);
    }

    public static Bitmap getCoverStyle(int bookType) {
        return getCoverType(bookType);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap object is returned, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and the clamp to 1 keeps createBitmap from
        // getting a non-positive size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeFile(String path) {
        return decodeFile(path, Bitmap.Config.ARGB_8888, 0, 0);
    }

    /** Decodes a file, scaled down by powers of two to fit maxWidth x maxHeight (0: no limit). */
    public static Bitmap decodeFile(String path, Bitmap.Config config, int maxWidth, int maxHeight) {
        // When FILE.isExist reports the path absent, null is returned without decoding.
        if (!FILE.isExist(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            if (maxWidth > 0 || maxHeight > 0) {
                // A bounds-only pass reads the image size without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // Doubling continues while halving once more would still leave a limited side at
                // or above its limit. For a 4000-wide image with maxWidth 1000: 2000 gives 2, 1000
                // gives 4, and 500 stops, so the image is decoded at 1000 wide.
                while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                        || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeFile(java.io.File file, Bitmap.Config config, int maxWidth, int maxHeight) {
        return file == null ? null : decodeFile(file.getAbsolutePath(), config, maxWidth, maxHeight);
    }

    /** Downloads and decodes an image; call off the main thread. */
    public static Bitmap loadNetBitmap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Throwable e) {
            return null;
        } finally {
            // The finally block runs on every path, so the stream is closed and the connection
            // released even after an early return.
            Util.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
