/*
 * Shows a full-window guide over an activity: a dimmed layer with a hole cut around one target
 * view and an optional custom guide view placed next to that hole. The Builder writes straight
 * into the fields of one instance, and show() then attaches that instance to the activity's decor
 * view. Layout and drawing both read the target's bounds from targetRect(). onLayout uses them to
 * place the guide view, and onDraw uses them to cut the hole. The click listener set in the
 * constructor is the only way taps are handled.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A guide laid over the whole screen: a dimmed background with a hole around the target view
 * (rectangle, circle or none) and a custom guide view placed above or below the target. A tap
 * anywhere goes to the click callback; without one the guide hides.
 */
public class IdeaGuideView extends RelativeLayout {

    public enum Direction {
        TOP, BOTTOM
    }

    public enum MyShape {
        RECTANGULAR, CIRCULAR, NONE
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View mTargetView;
    private View mCustomGuideView;
    private Direction mDirection = Direction.BOTTOM;
    private MyShape mShape = MyShape.RECTANGULAR;
    private int mRadius;
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Fill colour painted over the whole view before the hole is erased; setBgColor replaces it.
     */
    private int mBgColor = 0xCC000000;
    private OnClickCallback mOnClickCallback;
    private boolean mOnClickExit;
    private boolean mShowing;
    /**
     * Its CLEAR transfer mode is set in the constructor, so every shape drawn with this paint
     * erases pixels instead of painting them.
     */
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IdeaGuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this line neither the dim layer nor the
        // hole would be drawn.
        setWillNotDraw(false);
        // Drawing into a software layer keeps the CLEAR paint erasing only this view's own fill,
        // so the hole shows what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Setting a click listener makes the whole overlay take every tap, so views under it get
        // none while it is shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCallback != null) {
                    mOnClickCallback.onClickedGuideView();
                } else {
                    hide();
                }
            }
        });
    }

    /** Whether the last tap leaves the guide (set by the click callback before it hides it). */
    public void setOnClickExit(boolean exit) {
        mOnClickExit = exit;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Adds the guide over the activity of the target view. */
    public void show() {
        // Stops the view being added to the decor a second time.
        if (mShowing) {
            return;
        }
        // If there is no target, or no Activity is found, the method returns early and mShowing
        // stays false.
        Activity activity = findActivity(mTargetView != null ? mTargetView.getContext() : getContext());
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A view can have only one parent, so it is detached from any earlier parent before being
        // added to the decor.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The guide view is added only when it has no parent; after hide() it remains a child
        // here, so a second show() skips this step.
        if (mCustomGuideView != null && mCustomGuideView.getParent() == null) {
            addView(mCustomGuideView);
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mShowing = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The custom guide view is not removed, and visibility is left unchanged; show() sets it
        // to VISIBLE again.
        mShowing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        RectF target = targetRect();
        // With no target or no guide view, the guide view keeps its plain RelativeLayout position.
        if (mCustomGuideView == null || target == null) {
            return;
        }
        // the guide view goes above or below the target, moved by the offsets
        float x = target.left + mOffsetX;
        // Example: target top 400, guide height 120, mOffsetY 10 gives y = 290 for TOP. For BOTTOM
        // with target bottom 480, y = 490.
        float y = mDirection == Direction.TOP
                ? target.top - mCustomGuideView.getHeight() + mOffsetY
                : target.bottom + mOffsetY;
        // Keeps the guide view inside the width. Example: width 1080, guide 300, x 900 gives 780.
        // A guide wider than the view ends at 0.
        mCustomGuideView.setTranslationX(Math.max(0, Math.min(x, getWidth() - mCustomGuideView.getWidth())));
        // Only the top edge is clamped, so a guide view placed below the target can run past the
        // bottom.
        mCustomGuideView.setTranslationY(Math.max(0, y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        RectF target = targetRect();
        if (target == null || mShape == MyShape.NONE) {
            return;
        }
        if (mShape == MyShape.CIRCULAR) {
            // Radius is half the longer side. For a 200x100 target it is 100, reaching the left
            // and right edges and 50 beyond the top and bottom.
            float radius = Math.max(target.width(), target.height()) / 2;
            canvas.drawCircle(target.centerX(), target.centerY(), radius, mClearPaint);
        } else {
            // mRadius defaults to 0, which gives square corners.
            canvas.drawRoundRect(target, mRadius, mRadius, mClearPaint);
        }
    }

    /** The target's bounds in this view's coordinates. */
    private RectF targetRect() {
        // A width of 0 means the target is not laid out yet, so no hole is drawn and the guide
        // view is not placed.
        if (mTargetView == null || mTargetView.getWidth() == 0) {
            return null;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        mTargetView.getLocationOnScreen(target);
        getLocationOnScreen(self);
        // Both positions are on-screen, so their difference is in this view's coordinates.
        // Example: target at (100, 300) and this view at (0, 50) give left 100, top 250.
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        return new RectF(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of base contexts and returns null as soon as a context that is not a
        // ContextWrapper is reached without finding an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        /**
         * Created in the constructor, so every setter changes this one view, including calls made
         * after build().
         */
        private IdeaGuideView mGuideView;

        private Builder(Context context) {
            mGuideView = new IdeaGuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View view) {
            mGuideView.mTargetView = view;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            mGuideView.mCustomGuideView = view;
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

        public Builder setOnClickCallback(OnClickCallback callback) {
            mGuideView.mOnClickCallback = callback;
            return this;
        }

        /**
         * Returns the same instance on every call.
         */
        public IdeaGuideView build() {
            return mGuideView;
        }

        /** Lets go of the guide's target and callback once it is done. */
        public void clear() {
            // After this, taps hide the guide, because the callback is null. A later show() takes
            // the activity from the guide's own context.
            if (mGuideView != null) {
                mGuideView.mTargetView = null;
                mGuideView.mOnClickCallback = null;
            }
        }
    }
}
