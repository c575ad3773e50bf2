/*
 * A TextView that limits itself to three lines and, while folded with more lines than that, draws
 * an icon over the bottom right corner of the text. toggle switches between three lines and no
 * limit and redraws. onDraw checks the laid-out line count to decide whether to draw the icon. An
 * optional color pair paints a fade and a solid box under the icon.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that shows a few lines and an expand icon at its bottom right; toggle() switches
 * between the folded and the full text.
 */
public class ExpandTextView extends TextView {

    private static final int FOLDED_LINES = 3;

    private boolean expanded;
    private Drawable expandIcon;
    private final Paint iconBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int iconBgStart, iconBgEnd;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        // No ellipsis, so the cut text stays whole and the icon covers its end.
        setEllipsize(null);
    }

    public void toggle() {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the line limit when expanded.
        setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        invalidate();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandIcon(int resId) {
        expandIcon = getResources().getDrawable(resId);
        invalidate();
    }

    /** Colours behind the icon: a fade from start into end so the icon covers the text end. */
    public void setExpandIconBgColor(int start, int end) {
        iconBgStart = start;
        iconBgEnd = end;
        iconBgPaint.setShader(null);
        invalidate();
    }

    private boolean isFolded() {
        // Folded only when collapsed, already laid out, and holding more than three lines.
        return !expanded && getLayout() != null && getLineCount() > FOLDED_LINES;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (expandIcon == null || !isFolded()) {
            return;
        }
        int w = expandIcon.getIntrinsicWidth();
        int h = expandIcon.getIntrinsicHeight();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int left = right - w;
        int top = bottom - h;
        // An end color of 0 means no background. Otherwise a gradient one icon-width wide, left of
        // the icon, fades from the start color with its alpha cleared into the end color, and a
        // solid end-color box sits under the icon. Example: a 40px icon with right at 300 gives a
        // fade from 220 to 260 and a box from 260 to 300.
        if (iconBgEnd != 0) {
            iconBgPaint.setShader(new android.graphics.LinearGradient(left - w, 0, left, 0,
                    iconBgStart & 0x00ffffff, iconBgEnd, android.graphics.Shader.TileMode.CLAMP));
            canvas.drawRect(left - w, top, left, bottom, iconBgPaint);
            iconBgPaint.setShader(null);
            iconBgPaint.setColor(iconBgEnd);
            canvas.drawRect(left, top, right, bottom, iconBgPaint);
        }
        expandIcon.setBounds(left, top, right, bottom);
        expandIcon.draw(canvas);
    }
}
