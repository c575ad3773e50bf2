/*
 * Loads images through Glide into a listener's Bitmap, directly into an ImageView, or first into a
 * file on disk. One shared instance is used, and options turns a size and a Bitmap.Config into
 * library request options for every path. downloadImage chains two steps: the library downloads
 * into its cache, copy writes that file to the caller's path, and loadImage then decodes the saved
 * copy for the listener. model decides whether a string is sent to the library as a File or as a
 * url.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.app.APP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Loads images from a url or file into bitmaps, ImageViews or files, through Glide. */
public class ZyImageLoader {

    private static final ZyImageLoader INSTANCE = new ZyImageLoader();

    public static ZyImageLoader getInstance() {
        return INSTANCE;
    }

    private static RequestOptions options(int width, int height, Bitmap.Config config) {
        // RGB_565 requests the smaller 16-bit format; any other config, null included, asks for
        // ARGB_8888.
        RequestOptions options = new RequestOptions()
                .format(config == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
        // The decoded size is overridden only when both sides are positive. For example, 200 x 0
        // keeps the full size, while 200 x 300 asks the library to scale to about 200 x 300.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        return options;
    }

    /** Decodes url (http(s) or a file path) to a bitmap of about width x height (0: full size). */
    public void loadImage(final String url, final ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        // An empty or null url reports an IllegalArgumentException to the listener at once, on the
        // caller's thread, and starts no load.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("empty url"), url, null);
            }
            return;
        }
        // The application context is used, so the load is not tied to any screen's lifecycle and
        // runs until it finishes or fails. onResponse always reports isImmediate as false here.
        com.bumptech.glide.Glide.with(APP.getAppContext()).asBitmap().load(model(url))
                .apply(options(width, height, config))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onResponse(resource, url, false);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onError(new Exception("load failed: " + url), url, errorDrawable);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /** Shows url in view. */
    public void loadImage(ImageView view, String url, int width, int height, Bitmap.Config config) {
        // A null view or an empty url returns silently and tells no one.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Glide.with(view) ties the request to the view, so a newer load into the same view
        // replaces this one.
        com.bumptech.glide.Glide.with(view).load(model(url)).apply(options(width, height, config)).into(view);
    }

    /** Stores url's image in the file path, then hands its bitmap to the listener. */
    public void downloadImage(final String url, final String path, final ZyImageLoaderListener listener,
                              final int width, final int height, final Bitmap.Config config) {
        // The raw url is loaded here, not model(url), so this step expects a network address.
        com.bumptech.glide.Glide.with(APP.getAppContext()).downloadOnly().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                // A copy that fails is reported through the same onError path as a failed
                // download.
                if (!copy(resource, new File(path))) {
                    onLoadFailed(null);
                    return;
                }
                // The saved copy is decoded rather than the cache file. model sends a path
                // starting with "/" as a File, so the listener hears either onResponse or onError
                // from this second step.
                loadImage(path, listener, width, height, config);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (listener != null) {
                    listener.onError(new Exception("download failed: " + url), url, errorDrawable);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private static Object model(String url) {
        return url.startsWith("/") ? new File(url) : url;
    }

    private static boolean copy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null) {
            // Missing parent folders are created before the output stream opens, so a fresh
            // destination folder does not fail the copy.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. Any exception returns
            // false instead of propagating.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
