/*
 * Covers the activity's decor view with a tinted layer in which a transparent hole is cut over a
 * target view, and places a hint view next to that hole. The Builder fills the private fields
 * before show; show adds this view to the decor and then the hint to itself, onLayout places the
 * hint from the target's screen position, and onDraw paints the layer and clears the chosen shape.
 * A click on the layer runs the callback and, if asked, removes the overlay. show and hide check
 * mShowing, so repeated calls do nothing.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide laid over the whole window: a dark layer with a clear hole around a target view and a
 * custom view (the hint) beside the hole. Built with {@link Builder}, shown with {@link #show()}.
 */
public class GuideView extends FrameLayout {

    /** Where the custom view goes, relative to the target. */
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /** Shape of the hole around the target. */
    public enum MyShape {
        CIRCULAR, ELLIPSE, RECTANGULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Activity mActivity;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mTargetView;
    private View mCustomView;
    private Direction mDirection = Direction.BOTTOM;
    private MyShape mShape = MyShape.CIRCULAR;
    /**
     * Radius of the circle or corner radius of the rectangle; 0 lets a circle take half the
     * target's larger side and gives the rectangle square corners.
     */
    private int mRadius;
    private int mOffsetX;
    private int mOffsetY;
    private int mBgColor = 0xCC000000;
    private boolean mOnClickExit;
    private OnClickCallback mCallback;
    private boolean mShowing;

    private GuideView(Activity activity) {
        super(activity);
        mActivity = activity;
        setWillNotDraw(false);
        // A software layer gives the view its own bitmap, so the CLEAR paint erases only this
        // view's pixels and the window behind shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onClickedGuideView();
                }
                // The callback runs first, so it still sees the guide as showing.
                if (mOnClickExit) {
                    hide();
                }
            }
        });
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        // Nothing is added to a finishing activity's window, and a second show is ignored while
        // the view is attached.
        if (mShowing || mActivity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShowing = true;
        // The hint is added only if it has no parent, so a view still attached elsewhere stays
        // there and is not shown in the guide.
        if (mCustomView != null && mCustomView.getParent() == null) {
            addView(mCustomView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void hide() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        // The hint stays a child of this view, so a later show reuses it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** The target's bounds in this view's coordinates, or null. */
    private RectF targetRect() {
        if (mTargetView == null) {
            return null;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        // Both positions are on screen, so their difference places the target in this overlay's
        // own coordinates.
        mTargetView.getLocationOnScreen(target);
        getLocationOnScreen(self);
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        return new RectF(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        RectF rect = targetRect();
        if (rect == null || mCustomView == null) {
            return;
        }
        // Uses the size from FrameLayout's measure pass and overrides where super.onLayout put the
        // hint.
        int w = mCustomView.getMeasuredWidth();
        int h = mCustomView.getMeasuredHeight();
        float x;
        float y;
        switch (mDirection) {
            case LEFT:
                // Example: a target at left 200 with a hint 150 wide puts the hint at x 50, its
                // top level with the target's; offsets are added afterwards.
                x = rect.left - w;
                y = rect.top;
                break;
            case TOP:
                x = rect.left;
                y = rect.top - h;
                break;
            case RIGHT:
                x = rect.right;
                y = rect.top;
                break;
            // BOTTOM places the hint under the target with left edges aligned.
            default:
                x = rect.left;
                y = rect.bottom;
                break;
        }
        x += mOffsetX;
        y += mOffsetY;
        mCustomView.layout((int) x, (int) y, (int) x + w, (int) y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        RectF rect = targetRect();
        if (rect == null) {
            return;
        }
        switch (mShape) {
            case CIRCULAR:
                // Example: a 120 by 80 target with mRadius 0 gets a circle of radius 60 around its
                // center.
                float radius = mRadius > 0 ? mRadius : Math.max(rect.width(), rect.height()) / 2f;
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, mClearPaint);
                break;
            case ELLIPSE:
                canvas.drawOval(rect, mClearPaint);
                break;
            // RECTANGULAR uses the target's exact bounds with mRadius as the corner radius.
            default:
                canvas.drawRoundRect(rect, mRadius, mRadius, mClearPaint);
                break;
        }
    }

    public static class Builder {

        private GuideView mGuideView;

        private Builder(Activity activity) {
            mGuideView = new GuideView(activity);
        }

        public static Builder newInstance(Context context) {
            // The context must be an Activity, or this cast throws ClassCastException.
            return new Builder((Activity) context);
        }

        public Builder setTargetView(View target) {
            mGuideView.mTargetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            mGuideView.mCustomView = view;
            return this;
        }

        public Builder setDirection(Direction direction) {
            mGuideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuideView.mShape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            mGuideView.mRadius = radius;
            return this;
        }

        public Builder setOffset(int x, int y) {
            mGuideView.mOffsetX = x;
            mGuideView.mOffsetY = y;
            return this;
        }

        public Builder setBgColor(int color) {
            mGuideView.mBgColor = color;
            return this;
        }

        public Builder setOnClickExit(boolean exit) {
            mGuideView.mOnClickExit = exit;
            return this;
        }

        public Builder setOnClickListener(OnClickCallback callback) {
            mGuideView.mCallback = callback;
            return this;
        }

        public GuideView build() {
            // Returns the same view on each call; the builder keeps it until clear.
            return mGuideView;
        }

        /** Lets go of the built guide, so the builder holds no views. */
        public void clear() {
            // After clear, any setter or build on this builder throws NullPointerException.
            mGuideView = null;
        }
    }
}
