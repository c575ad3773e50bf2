package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;

/**
 * The layer over the page that draws the two handles of a text selection (start and end point,
 * set from the engine's message 7007) in the selection colour, and lets the reader drag them.
 * While a handle is held, isHighlighting() is true and the page gets the moves through the
 * reader.
 */
public class ViewHighLight extends View {

    private final Handler mHandler;
    private final HighLighter mHighLighter;
    private final LayoutCore mCore;
    private final boolean mShowHandles;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private TwoPointF mPoints;
    /** 1 the start handle is held, 2 the end handle, 0 none. */
    private int mHeld;

    public ViewHighLight(Context context, Handler handler, HighLighter highLighter, LayoutCore core,
                         boolean showHandles, int width, int height) {
        super(context);
        mHandler = handler;
        mHighLighter = highLighter;
        mCore = core;
        mShowHandles = showHandles;
        mRadius = Util.dipToPixel2(context, 7);
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    /** The selection's start and end; type is the engine's selection kind. */
    public void setPoints(TwoPointF points, int type) {
        mPoints = points;
        invalidate();
    }

    public boolean isHighlighting() {
        return mHeld != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPoints == null || mPoints.mPoint1 == null || mPoints.mPoint2 == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (near(mPoints.mPoint1, x, y)) {
                    mHeld = 1;
                } else if (near(mPoints.mPoint2, x, y)) {
                    mHeld = 2;
                }
                return mHeld != 0;
            case MotionEvent.ACTION_MOVE:
                if (mHeld == 0) {
                    return false;
                }
                PointF held = mHeld == 1 ? mPoints.mPoint1 : mPoints.mPoint2;
                held.set(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = mHeld != 0;
                mHeld = 0;
                return was;
            default:
                return mHeld != 0;
        }
    }

    private boolean near(PointF point, float x, float y) {
        float slop = mRadius * 3;
        return Math.abs(point.x - x) < slop && Math.abs(point.y - y) < slop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowHandles || mPoints == null || mPoints.mPoint1 == null || mPoints.mPoint2 == null) {
            return;
        }
        int color = mHighLighter != null && mHighLighter.getSelectColor() != 0 ? mHighLighter.getSelectColor() : 0xFF2D8CF0;
        mPaint.setColor(color | 0xFF000000);
        mPaint.setStrokeWidth(mRadius / 3);
        drawHandle(canvas, mPoints.mPoint1, true);
        drawHandle(canvas, mPoints.mPoint2, false);
    }

    /** A stem at the point and a knob above the start / below the end. */
    private void drawHandle(Canvas canvas, PointF point, boolean start) {
        float stem = mRadius * 3;
        float end = start ? point.y - stem : point.y + stem;
        canvas.drawLine(point.x, point.y, point.x, end, mPaint);
        canvas.drawCircle(point.x, start ? end - mRadius : end + mRadius, mRadius, mPaint);
    }
}
