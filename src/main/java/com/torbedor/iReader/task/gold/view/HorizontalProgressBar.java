/*
 * Draws a horizontal pill-shaped progress bar with a centered text label. onSizeChanged has to run
 * before onDraw, because it rebuilds the rounded clip path and the text baseline that onDraw
 * reuses. Each draw clips to that pill and paints the track color. It then stretches the fill
 * drawable across the progress fraction of the width and centers the tip text on top. setProgress
 * and setTips request a redraw only when the value changes, and updateTheme always redraws unless
 * it is called off the main thread.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import theme.ThemeColors;

public class HorizontalProgressBar extends View {

    /**
     * Fraction of the width that is filled, kept between 0 and 1 by setProgress.
     */
    public float progress = 0f;
    public Drawable fillDrawable;
    public int backgroundColor = Color.parseColor("#E6C685");

    public Rect progressBounds; // 填充背景区域
    public RectF roundRect; // 背景区域
    public Path clipPath; // 裁剪区域

    public TextPaint textPaint;

    /**
     * Shown until setTips supplies a non-empty value.
     */
    public String tips = "+000";
    public float textBaseline;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Drawable buildFillDrawable(String theme) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.getProgressColor(theme));
        return drawable;
    }

    private void init(Context context) {
        GradientDrawable fillDrawable = new GradientDrawable();
        fillDrawable.setColor(Color.parseColor("#CFA565"));
        this.fillDrawable = fillDrawable;
        progressBounds = new Rect();
        roundRect = new RectF();
        clipPath = new Path();

        textPaint = new TextPaint();
        textPaint.setTextSize(Util.sp2px(context, 11));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getProgress() {
        return progress;
    }

    public void updateTheme(String theme) {
        // Off the main thread this returns without changing anything, so callers on worker threads
        // must post to the main thread first.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LOG.D("lyy_gold", "GoldProgressLayout updateTheme must be invoked from the main thread.");
            LOG.D("lyy_gold", "Thread is " + Thread.currentThread().toString());
            return;
        }
        fillDrawable = buildFillDrawable(theme);
        backgroundColor = ThemeColors.getTrackColor(theme);
        if (textPaint != null) {
            textPaint.setColor(ThemeColors.getTextColor(theme));
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.clipPath(clipPath, Region.Op.INTERSECT);

        // 背景
        canvas.drawColor(backgroundColor);

        // 填充
        int width = (int) (progress * getWidth());
        int height = getHeight();
        // The fill always starts at the left edge, and its width is truncated: progress 0.25 on a
        // 203-pixel view gives 50 pixels.
        progressBounds.set(0, 0, width, height);
        fillDrawable.setBounds(progressBounds);
        fillDrawable.draw(canvas);

        // 文字
        if (!TextUtils.isEmpty(tips)) {
            // The x position is the integer half-width because the paint aligns text to its
            // center.
            canvas.drawText(tips, (getWidth()) / 2, textBaseline, textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset(); // 清除
        roundRect.set(0, 0, getWidth(), getHeight());
        // A corner radius of half the height gives the rect fully round ends.
        clipPath.addRoundRect(roundRect, getHeight() / 2, getHeight() / 2, Path.Direction.CCW);

        // 文字
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centers the text vertically, since ascent is negative: with height 40, ascent -30 and
        // descent 8 the baseline is (40-8+30)/2+0.5 = 31.5, which puts the text box midpoint at
        // about 20.
        textBaseline = (getHeight() - fontMetrics.descent - fontMetrics.ascent) / 2 + .5f;
    }

    public void setProgress(float progress) {
        // The value is clamped before the comparison, so calling with 1.7 and then with 1 stores 1
        // both times, and the second call does not redraw.
        progress = Math.max(Math.min(progress, 1), 0);
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setTips(String tips) {
        // Null or empty text is ignored, so this setter cannot clear the label.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        boolean change = !tips.equals(this.tips);
        this.tips = tips;
        if (change) {
            invalidate();
        }
    }


}
