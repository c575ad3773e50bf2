/*
 * Paints a translucent black layer over all children when the shade flag is on.
 * setNightModeAfterLastAdjustNavigationBar records the night state and sets the shade from it.
 * setShadowVisible can also switch the shade directly without changing the recorded state.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;

/** A FrameLayout that lays a dark shade over its content while night mode shows. */
public class NightShadowFrameLayout extends FrameLayout implements NightAnimationInterface {

    private static final int NIGHT_SHADOW_COLOR = 0x66000000;

    private boolean shadowVisible;
    private boolean nightModeAtLastNavigationBar;

    public NightShadowFrameLayout(Context context) {
        this(context, null);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void setShadowVisible(boolean visible) {
        // Redraws only when the flag actually changes, so repeated calls with the same value do
        // not invalidate.
        if (shadowVisible != visible) {
            shadowVisible = visible;
            invalidate();
        }
    }

    /** The night mode the navigation bar was last coloured for; the shade follows it. */
    public void setNightModeAfterLastAdjustNavigationBar(boolean nightMode) {
        nightModeAtLastNavigationBar = nightMode;
        setShadowVisible(nightMode);
    }

    public boolean isNightModeAfterLastAdjustNavigationBar() {
        return nightModeAtLastNavigationBar;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the shade lies on top of every child.
        if (shadowVisible) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
    }
}
