/*
 * Draws a circular progress ring over a round image. Construction reads styled attributes into the
 * colors, stroke width, starting progress, background resource and paint style, then builds the
 * paints. onMeasure computes the arc bounds and circle radius and rebuilds the image shader scaled
 * to the view width. onDraw paints the image circle, then the remaining track arc, then the
 * progress arc starting at twelve o'clock. Progress is held in degrees of sweep and changed by
 * update or its aliases, while updateStyle and updateTheme swap the image and colors, decoding the
 * image again only when its resource changes.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import theme.ThemeColors;

public class RingProgressBar extends View {

    public int strokeWidth = (int) Util.dipToPixel4(2);
    public int trackColor = Color.parseColor("#E6C685");
    public int progressColor = Color.parseColor("#FA9025");
    public int bgResId = R.drawable.bg_gold_yellow;
    /**
     * Sweep in degrees, clockwise from the top; nothing clamps it, so at 360 or more the track arc
     * disappears.
     */
    public int progress = 0;
    /**
     * STROKE draws thin arcs, and FILL draws pie wedges because onDraw passes useCenter only for
     * FILL.
     */
    public Paint.Style paintStyle = Paint.Style.STROKE;

    public Paint strokePaint;
    public Paint shaderPaint;
    public RectF arcRect;
    public float radius;

    public int viewHeight;
    public int viewWidth;

    public String currentTheme;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.J);
        strokeWidth = mTypedArray.getInteger(3, strokeWidth);
        trackColor = mTypedArray.getColor(4, trackColor);
        progressColor = mTypedArray.getColor(2, progressColor);
        progress = mTypedArray.getInt(1, progress);
        bgResId = mTypedArray.getInt(0, R.drawable.bg_gold_yellow);
        int style = mTypedArray.getInt(5, 0);
        // Any nonzero style value selects FILL.
        paintStyle = style == 0 ? Paint.Style.STROKE : Paint.Style.FILL;
        mTypedArray.recycle();

        initPaint();
    }

    private Bitmap createBitmap(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), this.bgResId, options);
        options.inJustDecodeBounds = false;
        // Setting the density pair to the source width and the wanted width makes the decoder
        // scale by width/outWidth, so a 96-pixel-wide image decoded for a 48-pixel view comes out
        // 48 pixels wide.
        options.inDensity = options.outWidth;
        options.inTargetDensity = width;

        return BitmapFactory.decodeResource(getResources(), this.bgResId, options);
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setColor(trackColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(paintStyle);
        strokePaint.setStrokeWidth(strokeWidth);

        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void initShader() {

        final Bitmap bitmap = createBitmap(viewWidth);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // This is integer division. The bitmap already has the view's width, so for a 48-pixel
        // view and a 48-by-60 bitmap, 48 / 48 gives scale 1.
        float scale = viewWidth / Math.min(bitmap.getHeight(), bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        // The shader paints the image inside the circle drawn first in onDraw, and CLAMP repeats
        // edge pixels beyond the bitmap.
        shaderPaint.setShader(shader);
    }

    public void setProgressColor(int progressColor) {
        if (this.progressColor == progressColor) {
            return;
        }
        this.progressColor = progressColor;
        postInvalidate();
    }

    public void updateStyle(int bgResId, int trackColor, int progressColor) {
        boolean change = false;
        // Only a new resource forces the image to be decoded again; color changes just redraw.
        if (this.bgResId != bgResId) {
            this.bgResId = bgResId;
            initShader();
            change = true;
        }
        if (this.trackColor != trackColor) {
            this.trackColor = trackColor;
            change = true;
        }
        if (this.progressColor != progressColor) {
            this.progressColor = progressColor;
            change = true;
        }
        if (change) {
            postInvalidate();
        }
    }

    public void updateTheme(String themeName) {
        // Empty names and repeats of the current theme skip the decode and the redraw.
        if (TextUtils.isEmpty(themeName) || themeName.equals(currentTheme)) {
            return;
        }
        this.currentTheme = themeName;
        this.bgResId = ThemeColors.getRingDrawableRes(themeName);
        // Must follow the bgResId assignment, since initShader decodes that resource at the last
        // measured width.
        initShader();
        this.trackColor = ThemeColors.getTrackColor(themeName);
        this.progressColor = ThemeColors.getProgressColor(themeName);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, shaderPaint);

        // Both arcs share strokePaint, so the track color is set again on every draw after the
        // progress color was left on it.
        strokePaint.setColor(trackColor);
        if (arcRect != null) {
            // The track covers the part progress leaves. At progress 90 the progress arc sweeps
            // from 270° (top) to 360° (three o'clock), and the track runs from there through the
            // other 270°. At 360 or more only the progress arc is drawn.
            if (progress < 360) {
                canvas.drawArc(arcRect, 270 + progress, 360 - progress, paintStyle == Paint.Style.FILL, strokePaint);
            }
            strokePaint.setColor(progressColor);
            canvas.drawArc(arcRect, 270, progress, paintStyle == Paint.Style.FILL, strokePaint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The arc bounds use the square of the shorter side, centered along the longer side and
        // inset so the stroke stays inside the view: 80 wide, 40 tall with stroke 4 gives 22, 2,
        // 58, 38.
        if (viewHeight > viewWidth) {
            arcRect = new RectF(
                    strokeWidth / 2,
                    viewHeight / 2 - viewWidth / 2 + strokeWidth,
                    viewWidth - strokeWidth / 2,
                    viewHeight / 2 + viewWidth / 2 - strokeWidth);
        } else if (viewWidth > viewHeight) {
            arcRect = new RectF(
                    viewWidth / 2 - viewHeight / 2 + strokeWidth / 2,
                    strokeWidth / 2,
                    viewWidth / 2 + viewHeight / 2 - strokeWidth / 2,
                    viewHeight - strokeWidth / 2);
        } else {
            // Square case: 48 by 48 with stroke 4 gives 2, 2, 46, 46.
            arcRect = new RectF(strokeWidth / 2,
                    strokeWidth / 2,
                    viewWidth - strokeWidth / 2,
                    viewHeight - strokeWidth / 2);
        }

        // Uses integer division and always the width: (48 - 4) / 2 = 22.
        radius = (viewWidth - strokeWidth) / 2;
        // The image is decoded again on every measure pass so the shader follows the current
        // width.
        initShader();
        // The fields above use the raw spec sizes; super records the measured dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setStrokeWidth(int w) {
        this.strokeWidth = w;
        if (null != strokePaint) {
            strokePaint.setStrokeWidth(this.strokeWidth);
        }
        // Forces a new measure so onMeasure recomputes the arc bounds and radius for the new
        // stroke.
        requestLayout();
    }

    public void update(int p) {
        // A repeated value causes no redraw, and postInvalidate lets callers on any thread request
        // one.
        if (this.progress == p) {
            return;
        }
        this.progress = p;
        postInvalidate();
    }

    /** Same as updateStyle. */
    public void setRingColors(int bgResId, int trackColor, int progressColor) {
        updateStyle(bgResId, trackColor, progressColor);
    }

    /** Same as updateStyle. */
    public void applyTheme(int bgResId, int trackColor, int progressColor) {
        updateStyle(bgResId, trackColor, progressColor);
    }

    /** Same as update: degrees of sweep. */
    public void setRingProgress(int p) {
        update(p);
    }

    /** Same as update: degrees of sweep. */
    public void setProgress(int p) {
        update(p);
    }
}
