package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/** The select mark at a shelf cover's corner: draws an icon resource in its bounds, tinted. */
public class CountBadge extends Drawable {

    public static final int WIDTH = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int HEIGHT = WIDTH;

    private ColorFilter filter;
    private int alpha = 255;

    public CountBadge() {
        setBounds(0, 0, WIDTH, HEIGHT);
    }

    /** Draws the icon with the given resource id in the current bounds. */
    public void drawIcon(Canvas canvas, int resId) {
        Drawable icon = APP.getResources().getDrawable(resId);
        if (icon == null) {
            return;
        }
        icon = icon.mutate();
        icon.setBounds(getBounds());
        icon.setColorFilter(filter);
        icon.setAlpha(alpha);
        icon.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        filter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
