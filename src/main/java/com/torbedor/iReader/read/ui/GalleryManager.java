package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

/**
 * Shows a picture of the page full screen, to zoom with two fingers. While it is shown it takes
 * the touches and keys of the reader; a tap or the back key closes it.
 */
public class GalleryManager {

    private final Activity mActivity;
    private final LayoutCore mCore;
    private FrameLayout mOverlay;
    private PinchImageView mImageView;
    private Rect mRect;
    private int mType;
    private int mChapter;
    private int mIndex;
    private float mDownX, mDownY;

    public GalleryManager(Activity activity, LayoutCore core) {
        mActivity = activity;
        mCore = core;
    }

    /** The view that takes the touches while the gallery is shown, else null. */
    public View getTouchTarget() {
        return isShowing() ? mOverlay : null;
    }

    public boolean isShowing() {
        return mOverlay != null && mOverlay.getParent() != null;
    }

    public boolean shouldIntercept(MotionEvent event) {
        return isShowing();
    }

    public boolean dispatchTouch(MotionEvent event) {
        if (!isShowing()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1
                && Math.abs(event.getX() - mDownX) < 20 && Math.abs(event.getY() - mDownY) < 20) {
            hideGallery();
            return true;
        }
        return mImageView.dispatchTouchEvent(event);
    }

    /**
     * Shows the picture at index of chapter (type 1 single picture, 2 picture list), taken from
     * the page shown in rect; fromEnd starts the list at its last picture.
     */
    public void showGallery(Rect rect, int type, int chapter, int index, boolean fromEnd) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mRect = rect;
        mType = type;
        mChapter = chapter;
        mIndex = index;
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (mOverlay == null) {
            mOverlay = new FrameLayout(mActivity);
            mOverlay.setBackgroundColor(Color.BLACK);
            mImageView = new PinchImageView(mActivity);
            mOverlay.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mImageView.setImageBitmap(capture(content, rect));
        if (mOverlay.getParent() == null) {
            content.addView(mOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The page as drawn, cut to rect (the whole page when rect is empty). */
    private static Bitmap capture(View view, Rect rect) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(page));
        if (rect == null || rect.isEmpty()) {
            return page;
        }
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, page.getWidth(), page.getHeight())) {
            return page;
        }
        return Bitmap.createBitmap(page, r.left, r.top, r.width(), r.height());
    }

    public void hideGallery() {
        if (mOverlay != null && mOverlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
        }
    }

    /** After a page or chapter change the shown picture is no longer the page's: it closes. */
    public void refreshGallery() {
        if (isShowing() && mCore != null && mCore.getChapIndexCur() != mChapter) {
            hideGallery();
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            hideGallery();
            return true;
        }
        return false;
    }
}
