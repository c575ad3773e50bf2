/*
 * Draws a row of equal-width tab labels for a ViewPager's page titles and paints a red underline
 * that follows the pager while it scrolls. setViewPager registers a page-change listener and then
 * builds the tabs from the adapter. That listener updates the selected index and scroll fraction,
 * recolours the labels when a page settles, and forwards every event to the optional listener set
 * with setOnPageChangeListener. Tabs are built only in setViewPager, so a later change to the
 * adapter shows up only after setViewPager is called again.
 */
package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.tools.Util;

/** Tabs over a ViewPager (one per page title) with a line under the selected one. */
public class SlidingTabStrip extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private OnTabSelectListener tabSelectListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int selected;
    private float offset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; this turns drawing on so the underline is painted.
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFFE8554D);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the scroll and positionOffset is the
                // fraction toward the next page. Together they place the underline between two
                // tabs.
                selected = position;
                offset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                offset = 0;
                updateTabs();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab select listener takes over tab clicks completely; only when there is
                    // none does a click switch the pager's page.
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelected(index);
                    } else if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selected = viewPager == null ? 0 : viewPager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? 0xFFE8554D : 0xFF666666);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // min guards against a selected index past the last tab, for example when the pager has
        // more pages than tabs were built.
        View tab = getChildAt(Math.min(selected, getChildCount() - 1));
        // Example: with tabs 200 px wide, selected 1 (left 200) and offset 0.5, left is 300. The
        // underline then spans 350 to 450, the middle half of a tab-sized span halfway between
        // tabs 1 and 2.
        float left = tab.getLeft() + tab.getWidth() * offset;
        int h = Util.dipToPixel(getContext(), 2);
        canvas.drawRect(left + tab.getWidth() / 4f, getHeight() - h, left + tab.getWidth() * 3 / 4f, getHeight(), indicatorPaint);
    }
}
