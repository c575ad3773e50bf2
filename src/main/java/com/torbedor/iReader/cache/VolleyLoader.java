package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmap loading with a memory cache. Network images are stored in a file (the cache key is that
 * file's path) and decoded from it; later requests find them in memory or on disk.
 */
public class VolleyLoader {

    private static final VolleyLoader INSTANCE = new VolleyLoader();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final ImageLoader mImageLoader = new ImageLoader();

    /** The memory cache, sized to an eighth of the heap. */
    public static class ImageLoader {
        private final LruCache<String, Bitmap> mCache =
                new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };

        public void onLowMemory() {
            mCache.evictAll();
        }

        Bitmap get(String key) {
            Bitmap bitmap = key == null ? null : mCache.get(key);
            if (bitmap != null && bitmap.isRecycled()) {
                mCache.remove(key);
                return null;
            }
            return bitmap;
        }

        void put(String key, Bitmap bitmap) {
            if (key != null && bitmap != null) {
                mCache.put(key, bitmap);
            }
        }
    }

    public static VolleyLoader getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    // ------------------------------------------------------------------ synchronous

    /** A resource bitmap (drawables of any kind are drawn into one), cached in memory. */
    public Bitmap get(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = mImageLoader.get(key);
        if (bitmap == null && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                bitmap = drawableToBitmap(context.getResources().getDrawable(resId));
            }
            mImageLoader.put(key, bitmap);
        }
        return bitmap;
    }

    /** The bitmap of a local file, cached in memory. */
    public Bitmap get(Context context, String path) {
        return get(path, 0, 0);
    }

    /**
     * The bitmap of a local file, or of a network image already stored in the cache folder,
     * scaled down to about width x height (0 keeps the full size). Null when there is none.
     */
    public Bitmap get(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String file = isNetUrl(path) ? FileDownloadConfig.getDownloadFullIconPathHashCode(path) : path;
        return getCachedBitmap(file, width, height);
    }

    public Bitmap getCachedBitmap(String cacheKey) {
        return getCachedBitmap(cacheKey, 0, 0);
    }

    /** From memory, else decoded from the file the key names; null when neither has it. */
    public Bitmap getCachedBitmap(String cacheKey, int width, int height) {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        Bitmap bitmap = mImageLoader.get(cacheKey);
        if (bitmap == null && new File(cacheKey).isFile()) {
            bitmap = decodeFile(cacheKey, width, height);
            mImageLoader.put(cacheKey, bitmap);
        }
        return bitmap;
    }

    // ------------------------------------------------------------------ asynchronous

    public void get(View view, String url, String cacheKey, ImageListener listener) {
        get(url, cacheKey, listener, 0, 0);
    }

    /** As get(url, cacheKey, listener, width, height) for a view; tag is the caller's own. */
    public void get(View view, String url, String cacheKey, ImageListener listener, int width, int height, int tag) {
        get(url, cacheKey, listener, width, height);
    }

    public void get(String url, String cacheKey, ImageListener listener) {
        get(url, cacheKey, listener, 0, 0);
    }

    /**
     * Loads url into the file cacheKey (unless that file exists) and decodes it. The listener, if
     * any, gets the result on the main thread.
     */
    public void get(final String url, final String cacheKey, final ImageListener listener, final int width, final int height) {
        Bitmap cached = mImageLoader.get(cacheKey);
        if (cached != null) {
            if (listener != null) {
                listener.onResponse(new ImageContainer(cached, url, cacheKey), true);
            }
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    if (!TextUtils.isEmpty(cacheKey) && !new File(cacheKey).isFile()) {
                        download(url, cacheKey);
                    }
                    bitmap = TextUtils.isEmpty(cacheKey) ? null : decodeFile(cacheKey, width, height);
                } catch (Exception e) {
                    error = e;
                }
                if (bitmap != null) {
                    mImageLoader.put(cacheKey, bitmap);
                }
                deliver(listener, url, cacheKey, bitmap, error);
            }
        });
    }

    private void deliver(final ImageListener listener, final String url, final String cacheKey, final Bitmap bitmap, final Exception error) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    listener.onResponse(new ImageContainer(bitmap, url, cacheKey), false);
                } else {
                    ErrorVolley volleyError = error != null ? new ErrorVolley(error) : new ErrorVolley("no image: " + url);
                    volleyError.mCacheKey = cacheKey;
                    listener.onErrorResponse(volleyError);
                }
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private static boolean isNetUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /** Stores url's body in file path (written to a temporary file first). */
    static void download(String url, String path) throws Exception {
        if (TextUtils.isEmpty(url) || !isNetUrl(url)) {
            throw new ErrorVolley("bad url: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new ErrorVolley("http " + conn.getResponseCode() + ": " + url);
            }
            File target = new File(path);
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(path + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
                throw new ErrorVolley("cannot write " + path);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Decodes a file, sampled down by powers of two while it stays at least width x height. */
    static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
