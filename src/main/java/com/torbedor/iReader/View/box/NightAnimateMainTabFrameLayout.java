package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Root of the main screen: the pages of the tabs fill it and the bottom tab bar (a row of tab
 * views of equal width under a one-pixel divider) sits at its bottom.
 */
public class NightAnimateMainTabFrameLayout extends FrameLayout {

    public interface OnCompleteDrawListener {
        /** Called once, after the first complete draw of the layout. */
        void onCompleteDraw();
    }

    private static final int TAB_BAR_HEIGHT_DP = 56;
    private static final int DEFAULT_TAB_BACKGROUND = Color.WHITE;
    private static final int DEFAULT_DIVIDER_COLOR = 0x1A000000;

    private LinearLayout mTabBar;
    private LinearLayout mTabRow;
    private View mDivider;
    private int mTabBarHeight;
    private OnCompleteDrawListener mCompleteDrawListener;
    private boolean mDrawReported;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mTabBarHeight = (int) (TAB_BAR_HEIGHT_DP * density + 0.5f);

        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(LinearLayout.VERTICAL);
        mDivider = new View(context);
        mDivider.setBackgroundColor(DEFAULT_DIVIDER_COLOR);
        mTabBar.addView(mDivider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mTabRow = new LinearLayout(context);
        mTabRow.setOrientation(LinearLayout.HORIZONTAL);
        mTabRow.setBackground(new ColorDrawable(DEFAULT_TAB_BACKGROUND));
        mTabBar.addView(mTabRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mTabBar, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mTabBarHeight, Gravity.BOTTOM));
    }

    /**
     * Pages that fill the height leave the tab bar uncovered. The tab bar always stays the top
     * child, whatever index a page is added at.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == this) {
            // MainTabFragment returns this frame as its view: the fragment manager adding that
            // view to its container (this frame) leaves it where it is
            return;
        }
        if (child != mTabBar && params instanceof MarginLayoutParams
                && params.height == LayoutParams.MATCH_PARENT) {
            ((MarginLayoutParams) params).bottomMargin = mTabBarHeight;
        }
        super.addView(child, index, params);
        if (mTabBar != null && child != mTabBar) {
            mTabBar.bringToFront();
        }
    }

    public void addTab(View tab) {
        mTabRow.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public View getTabAt(int index) {
        return mTabRow.getChildAt(index);
    }

    public int getTabCount() {
        return mTabRow.getChildCount();
    }

    public void setTabBackground(Drawable background) {
        mTabRow.setBackground(background);
    }

    public void setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
    }

    /** Puts back the default tab bar look. */
    public void onThemeChanged(boolean isNightTheme) {
        mTabRow.setBackground(new ColorDrawable(DEFAULT_TAB_BACKGROUND));
        mDivider.setBackgroundColor(DEFAULT_DIVIDER_COLOR);
    }

    public void setOnCompleteDrawListener(OnCompleteDrawListener listener) {
        mCompleteDrawListener = listener;
        mDrawReported = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mDrawReported && mCompleteDrawListener != null) {
            mDrawReported = true;
            mCompleteDrawListener.onCompleteDraw();
        }
    }
}
