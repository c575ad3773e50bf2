package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

/**
 * One page of the reader as a view group: the core draws the text, the reader adds the views of
 * the page's ad and entry slots as children.
 */
public class PageView extends FrameLayout {

    /** Gives a still frame of a video ad on the page, for when the page is drawn into a bitmap. */
    public interface AdPageVideoBitmapCallback {
        Bitmap getVideoBitmap(PageView pageView);
    }

    private AdPageVideoBitmapCallback videoBitmapCallback;

    public PageView(Context context) {
        super(context);
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        videoBitmapCallback = callback;
    }

    /** The video frame for this page, or null when the page has no video ad. */
    public Bitmap getAdPageVideoBitmap() {
        return videoBitmapCallback == null ? null : videoBitmapCallback.getVideoBitmap(this);
    }
}
