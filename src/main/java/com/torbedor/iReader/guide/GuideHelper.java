package com.torbedor.iReader.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a one-time guide: a dimmed layer over the screen, with a clear window around the view
 * the guide points at. A tap anywhere closes it. A guide is shown once, as recorded by
 * {@link GuideManager}.
 */
public class GuideHelper {

    private static final int MASK_COLOR = 0xB3000000;

    private PopupWindow mPopup;
    private View mParent;

    /** Shows the guide over parent, with no highlighted view. */
    public void show(Activity activity, View parent, String key) {
        showGuide(activity, parent, null, null, key);
    }

    /** Shows the guide over parent, with no highlighted view. */
    public void showGuide(Activity activity, View parent, String key) {
        showGuide(activity, parent, null, null, key);
    }

    /**
     * Shows the guide over the window of anchor, with anchor left clear. position, when not
     * null, moves the clear window: {left, top} in screen coordinates.
     */
    public void showGuide(Activity activity, View anchor, int[] position, String key) {
        showGuide(activity, anchor, anchor, position, key);
    }

    private void showGuide(Activity activity, View parent, View target, int[] position, String key) {
        if (activity == null || activity.isFinishing() || parent == null || parent.getWindowToken() == null) {
            return;
        }
        if (isShowing() || !GuideManager.needShowGuide(key)) {
            return;
        }
        RectF hole = null;
        if (target != null) {
            int[] loc = new int[2];
            target.getLocationOnScreen(loc);
            if (position != null && position.length >= 2) {
                loc[0] = position[0];
                loc[1] = position[1];
            }
            hole = new RectF(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
        }
        mParent = parent;
        MaskView mask = new MaskView(activity, hole);
        mPopup = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setClippingEnabled(false);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GuideManager.setShowing(null);
                mPopup = null;
            }
        });
        mPopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        GuideManager.setShowing(key);
        GuideManager.markShown(key);
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    /** Lays the guide out again after its parent changed, e.g. when the shelf data reloaded. */
    public void reload() {
        if (isShowing() && mParent != null && mParent.getWindowToken() != null) {
            mPopup.update(0, 0, -1, -1);
        }
    }

    private class MaskView extends View {

        private final RectF mHole;
        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF hole) {
            super(context);
            mHole = hole;
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(MASK_COLOR);
            if (mHole != null) {
                int[] loc = new int[2];
                getLocationOnScreen(loc);
                RectF r = new RectF(mHole);
                r.offset(-loc[0], -loc[1]);
                float radius = getResources().getDisplayMetrics().density * 8;
                canvas.drawRoundRect(r, radius, radius, mClearPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    }
}
