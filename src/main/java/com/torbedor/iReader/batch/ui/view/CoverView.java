/*
 * Loads a cover image from a string source through Glide into a shared target, turns the loaded
 * drawable into a bitmap and hands it to the image setters, falling back to the default cover on
 * empty input, a failed load or an unusable bitmap. When attached to a window while on screen, it
 * reports an item exposure to analytics, throttled to one report per event every 5 seconds. On
 * detach it clears the Glide target. setCover starts loading, and glideTarget is the state shared
 * by loading, the callbacks and cleanup.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.load.resource.drawable.GlideDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;
import com.torbedor.iReader.plugin.PluginRely;

import analytics.SensorsHelper;

public class CoverView extends View {
    public BookEvent exposeEvent;


    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One target instance per view is reused by every setCover call and cleared on detach, so
     * loads and cleanup always refer to the same object.
     */
    public SimpleTarget<GlideDrawable> glideTarget = new SimpleTarget<GlideDrawable>() {
        @Override
        public void onLoadFailed(Exception e, String s, Drawable drawable) {
            super.onLoadFailed(e, s, drawable);
            setCoverDefault();
        }

        @Override
        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation, GenericRequest genericRequest, boolean b) {
            Bitmap bitmap = drawableToBitmap(drawable);
            // A recycled bitmap can no longer be drawn, so it is handled the same way as a failed
            // conversion.
            if (bitmap == null || bitmap.isRecycled()) {
                setCoverDefault();
            } else {
                setImageBitmap(bitmap, false);
            }
        }
    };

    /**
     * Returns the drawable's own backing bitmap for a BitmapDrawable; otherwise renders the
     * drawable into a new ARGB_8888 bitmap. Null input or an OutOfMemoryError yields null, which
     * callers treat as a failure.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable normally reports no intrinsic size, so a fixed 10x10 bitmap is
                // filled with its color instead.
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing; the drawable paints only inside its bounds, so it
            // is stretched to fill the whole bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError outofmemoryerror) {
            return null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Exposure is tracked only for a visible view whose event carries a non-empty item id.
        if (isShown() && exposeEvent != null && !TextUtils.isEmpty(exposeEvent.getItemId())) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // A view whose top-left corner is off screen, for example at x = -20 or beyond the
            // display width, returns without touching the event's timestamps.
            if (location[0] < 0 || location[0] > PluginRely.getDisplayWidth()) {
                return;
            }
            if (location[1] < 0 || location[1] > PluginRely.getDisplayHeight()) {
                return;
            }
            exposeEvent.setAttachToWindowTime(System.currentTimeMillis());
            // The attach time is stored even when nothing is reported. Example: last exposure at
            // 10000 ms and attach at 14000 ms gives 4000, so no report; attach at 15001 ms gives
            // 5001, which reports and moves the last exposure time forward.
            if (exposeEvent.getAttachToWindowTime() - exposeEvent.getLastExposeTime() > 5 * 1000) {
                exposeEvent.setLastExposeTime(System.currentTimeMillis());
                SensorsHelper.trackItemShow(exposeEvent.getItemId(), exposeEvent.getShowLocation(), exposeEvent.getItemType());
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (glideTarget != null) {
                // Clearing the target stops Glide from delivering a result to a detached view; any
                // exception is printed and then ignored.
                Glide.clear(glideTarget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageBitmap(Bitmap result, boolean printImportRecord) {

    }

    public void setImageDefault(BitmapDrawable bitmapDrawable) {

    }

    public void setImageDefault(Bitmap cover) {

    }

    public void setCoverDefault() {

    }

    /**
     * A null or empty source skips Glide entirely and shows the default cover at once.
     */
    public void setCover(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(getContext()).load(cover).into(glideTarget);
        } else {
            setCoverDefault();
        }
    }

    public void setExposeEvent(BookEvent event) {
        exposeEvent = event;
    }

    public void resetCover(){

    }

    public void setImageBitmap(Bitmap result) {
        setImageBitmap(result, false);
    }
}
