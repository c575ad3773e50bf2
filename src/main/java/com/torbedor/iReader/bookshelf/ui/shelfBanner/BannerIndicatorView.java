/*
 * Draws a horizontal row of circular page dots centred in this view, with the dot at selectedIndex
 * in selectedColor and the rest in unselectedColor. The constructor reads colours, radius, spacing
 * and count from styled attributes, falling back to a 2 dp radius and 7 dp spacing. setCount and
 * setSelectedIndex change the state and request a redraw. onSizeChanged fixes the vertical centre
 * that drawDots uses. Nothing is drawn unless there are at least two dots and the selection is not
 * negative.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class BannerIndicatorView extends View {
    public boolean showIndicator; // 显示指示器
    public int selectedColor;
    public int unselectedColor; // 未选中指示器颜色
    /**
     * Only compared against STYLE_FILL in drawDots; any other value leaves the paint style as it
     * was last set.
     */
    public int style; // 样式：默认实心/描边
    public int radius; // 半径
    public int spacing; // 间距
    /**
     * While this is -1, onDraw skips drawing, so no dot appears until a selection is made.
     */
    public int selectedIndex = -1; // 当前选中指示器的下标，默认不选中
    public int count; // 指示器数量
    /**
     * Half the view height, set in onSizeChanged; every dot is drawn on this y coordinate.
     */
    public int centerY; // y 的中心坐标

    public Paint paint;

    public static final int STYLE_FILL = 0;// 默认实心
    public static final int STYLE_STROKE = 1;// 描边

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the styleable array: 0 count, 1 show flag, 2
        // unselected colour, 3 selected colour, 4 spacing, 5 radius.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.v, defStyleAttr, 0);
        showIndicator = mTypedArray.getBoolean(1, true);
        selectedColor = mTypedArray.getColor(3, 0xff999999);
        unselectedColor = mTypedArray.getColor(2, 0xff999999);
        radius = mTypedArray.getDimensionPixelSize(5, Util.dipToPixel2(context, 2));
        spacing = mTypedArray.getDimensionPixelSize(4, Util.dipToPixel2(context, 7));
        count = mTypedArray.getInt(0, 0);
        mTypedArray.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(unselectedColor);
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Recomputed on each change of index; a redraw is requested only when there are at
            // least two dots.
            showIndicator = count > 1 && selectedIndex <= count;
            if (showIndicator) {
                // 兼容子线程回调
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    // invalidate must run on the UI thread, so calls from other threads use
                    // postInvalidate, which queues the redraw there instead.
                    this.invalidate();
                } else {
                    this.postInvalidate();
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (count > 1 && selectedIndex >= 0) {
            drawDots(canvas);
        }
    }

    /**
     * The row is centred horizontally; for example, count 3, radius 2, spacing 7 gives a width of
     * 3*4 + 7*2 = 26, and in a 100 px wide view startX = 50 - 13 = 37, so the centres are 39, 50
     * and 61.
     */
    private void drawDots(Canvas canvas) {
        int dotsWidth = count * radius * 2 + spacing * (count - 1); // 所有 indicator 总的宽度
        int startX = getWidth() / 2 - dotsWidth / 2; // 起始位置
        for (int i = 0; i < count; i++) {
            if (style == STYLE_FILL) {
                // In fill style the selected dot is filled and the others are outlined; in stroke
                // style the paint style is not touched here.
                paint.setStyle(i == selectedIndex ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            }
            paint.setColor(i == selectedIndex ? selectedColor : unselectedColor);
            canvas.drawCircle(startX + radius + (spacing + radius * 2) * i, centerY, radius, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        centerY = getHeight() / 2; // 锁定 y 点
    }

    // 设置指示器的数量和默认选中点
    public void setCount(int count, int selectedIndex) {
        // A negative count is ignored and the previous count is kept, but the selection is still
        // applied. The redraw happens only if the index differs from the current one.
        if (count >= 0) {
            this.count = count;
        }
        setSelectedIndex(selectedIndex);
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
