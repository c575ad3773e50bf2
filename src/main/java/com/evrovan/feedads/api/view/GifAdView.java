/*
 * Loads a GIF through FeedbackSender and sets it on the given ImageView. On Android 9 and up,
 * ImageDecoder builds a drawable that is started if it animates. On older versions, or when that
 * decoding throws, BitmapFactory gives a still first frame. Load errors are only logged and leave
 * the view as it was. The static helpers are package-visible for reuse by other views here.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.net.FeedbackSender;
import com.evrovan.feedads.data.net.core.GifData;
import com.evrovan.feedads.data.net.core.ImageError;
import com.evrovan.feedads.data.net.core.ImageLoadCallbacks;
import com.evrovan.feedads.util.AdLogger;

import java.nio.ByteBuffer;

/**
 * Feed ad with an animated GIF (templates 103/203). Below Android 9 the first frame is shown.
 */
public class GifAdView extends ImageAdView {

    public GifAdView(Context context) {
        super(context);
    }

    @Override
    protected void render(AdInfo info) {
        // Defers to ImageAdView; this class changes only how an image is loaded, through the
        // loadImage override below.
        super.render(info);
    }

    @Override
    protected void loadImage(final ImageView view, String url) {
        // A null URL is skipped, so the view keeps whatever it showed before.
        if (url == null) {
            return;
        }
        FeedbackSender.loadGif(url, new ImageLoadCallbacks.SuccessCallback<GifData>() {
            @Override
            public void onSuccess(GifData result) {
                showGif(view, result.bytes);
            }
        }, new ImageLoadCallbacks.ErrorCallback() {
            @Override
            public void onError(ImageError error) {
                AdLogger.logException(error);
            }
        }, this);
    }

    static void showGif(ImageView view, byte[] bytes) {
        Drawable drawable = toDrawable(view.getResources(), bytes);
        // When decoding yields nothing, the view is left unchanged.
        if (drawable != null) {
            view.setImageDrawable(drawable);
            // An animated drawable does not play until start is called.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    static Drawable toDrawable(Resources res, byte[] bytes) {
        // Null or empty input returns null before any decoder runs.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // ImageDecoder and its ByteBuffer source need API 28 (Android 9).
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            } catch (Exception e) {
                // A decode failure is logged and then falls through to the still-image path below.
                AdLogger.logException(e);
            }
        }
        android.graphics.Bitmap first = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // BitmapFactory gives only the first frame of a GIF and returns null for bytes it cannot
        // decode, which then becomes a null drawable.
        return first == null ? null : new BitmapDrawable(res, first);
    }
}
