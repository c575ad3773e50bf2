/*
 * Shows a pill-shaped segmented tab bar in which a rounded indicator slides behind the selected
 * tab's label. setTabs rebuilds the row of equal-weight TextViews only when the names differ from
 * the cached list. Clicks map a child index to setCurTab, which notifies the listener and then
 * either animates or snaps the indicator and label colors. onSizeChanged sizes the background
 * drawable, updateIndicatorBounds and the animator derive the indicator rectangle from it, and
 * drawChild paints both beneath the tab row.
 */
package com.torbedor.iReader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class SegmentLayout extends FrameLayout {

    public interface OnTabChangedListener {
        /**
         * Invoke when tab changed.
         * If you want to know the exact event, compare the current tab with last tab.
         *
         * @param lastTab last tab's index
         * @param curTab current tab's index
         */
        void onTabChanged(int lastTab, int curTab);
    }

    public interface TabItem {
        /**
         * @return tab's name
         */
        String getTabName();
    }

    /**
     * Names of the current tabs in child order, kept so setTabs can skip a rebuild when the list
     * is unchanged.
     */
    public ArrayList<String> tabNames = new ArrayList<>();
    @SuppressWarnings("FieldCanBeLocal")
    public LinearLayout    tabLayout;
    /**
     * The animator moves the indicator from lastTab to currentTab, so both must be updated before
     * it starts.
     */
    public int             lastTab, currentTab;

    public int padding;
    public int tabHeight;
    public int minTabWidth;
    public int unselectedColor;
    public int selectedColor;
    public Drawable backgroundDrawable;
    public Drawable indicatorDrawable;
    public OnTabChangedListener tabChangedListener;
    /**
     * Runs from 0 to 1 over 250 ms; each update recomputes the indicator position and label colors
     * from lastTab and currentTab.
     */
    public ValueAnimator indicatorAnimator;
    /**
     * The tab's position in tabLayout is the tab index, so clicking selects that index with
     * animation and then reports the click to the tracking helper.
     */
    public OnClickListener tabClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (tabLayout != null) {
                int index = tabLayout.indexOfChild(v);
                setCurTab(index);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public SegmentLayout(@NonNull Context context) {
        super(context);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (backgroundDrawable == null) return;

                Rect bounds = backgroundDrawable.getBounds();
                int tabWidth = (bounds.width() - padding * 2) / tabLayout.getChildCount();
                // The indicator travels the signed distance between the two slots, for example
                // with tabWidth 97, lastTab 0, currentTab 2 and value 0.5 the offset is 97 * 2 *
                // 0.5 = 97.
                int offset = (int) (tabWidth * (currentTab - lastTab) * animatedValue);
                int newLeft = bounds.left + (tabWidth * lastTab) + offset + padding;
                indicatorDrawable.setBounds(newLeft, bounds.top + padding, newLeft + tabWidth, bounds.bottom - padding);
                invalidate(indicatorDrawable.getBounds());

                // The two tabs get the color pair in opposite order, so one label fades as the
                // other gains the selected color.
                applyTextColor(getTabViewAt(lastTab), Util.getColor(animatedValue, selectedColor, unselectedColor));
                applyTextColor(getTabViewAt(currentTab), Util.getColor(animatedValue, unselectedColor, selectedColor));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact final rectangle and colors, removing any rounding left by the
                // per-frame math.
                updateIndicatorBounds();
                applyTextColor(getTabViewAt(lastTab), unselectedColor);
                applyTextColor(getTabViewAt(currentTab), selectedColor);
            }
        });
        animator.setDuration(250);
        indicatorAnimator = animator;
        initViews(context);
    }

    private void initViews(Context context) {
        // All sizes are dip values turned into pixels, and the indicator's corner radius is
        // reduced by padding so it stays concentric inside the background pill.
        padding = Util.dipToPixel(getResources(), 2);
        tabHeight = Util.dipToPixel(getResources(), 27);
        minTabWidth = Util.dipToPixel(getResources(), 45);
        unselectedColor = 0xFF999999;
        selectedColor = 0xFF333333;
        backgroundDrawable = Util.getShapeRoundBg(0, 0, tabHeight / 2f, 0xFFF0F0F0);
        indicatorDrawable = Util.getShapeRoundBg(0, 0, tabHeight / 2f - padding, 0xFFFFFFFF);

        tabLayout = new LinearLayout(context);
        tabLayout.setPadding(padding, padding, padding, padding);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is only tabHeight tall, matching the background bounds set in onSizeChanged.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
        addView(tabLayout, lp);
    }

    private void addTab(String tabName) {
        TextView tabView = new TextView(getContext());
        tabView.setGravity(Gravity.CENTER);
        tabView.setMaxLines(1);
        tabView.setEllipsize(TextUtils.TruncateAt.END);
        tabView.setText(tabName);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tabView.setMinWidth(minTabWidth);
        tabView.setOnClickListener(tabClickListener);
        // Zero width with weight 1 gives every tab an equal share, which the indicator math relies
        // on when it divides the width by the child count.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tabLayout.addView(tabView, lp);

        // The new tab starts in the selected color only when its index equals currentTab; after
        // setTabs resets it to 0, this is the first tab.
        if (currentTab == tabLayout.indexOfChild(tabView)) {
            tabView.setTextColor(selectedColor);
        } else {
            tabView.setTextColor(unselectedColor);
        }
        tabNames.add(tabName);
    }

    private void notifyTabChanged(int lastTab, int curTab) {
        if (tabChangedListener != null) {
            tabChangedListener.onTabChanged(lastTab, curTab);
        }
    }

    private TextView getTabViewAt(int position) {
        return (TextView) tabLayout.getChildAt(position);
    }

    /**
     * A null list counts as empty; otherwise names are compared in order, null-safe, so a reorder
     * or rename counts as a change.
     */
    private boolean isTabListChanged(List<? extends TabItem> tabs) {
        int tabSize = tabs == null ? 0 : tabs.size();
        if (tabSize != tabNames.size()) {
            return true;
        } else {
            for (int i = 0; i < tabSize; i++) {
                String left = tabNames.get(i);
                String right = tabs.get(i).getTabName();
                //noinspection RedundantIfStatement
                if (left == null ? right != null : !left.equals(right)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateIndicatorBounds() {
        if (backgroundDrawable != null) {
            Rect bounds = backgroundDrawable.getBounds();
            int tabWidth;
            // With no tabs the indicator spans the whole inner width instead of dividing by zero.
            if (tabLayout.getChildCount() != 0) {
                tabWidth = (bounds.width() - padding * 2) / tabLayout.getChildCount();
            } else {
                tabWidth = bounds.width() - padding * 2;
            }
            // For example with bounds left 0, width 300, padding 4 and three tabs, tabWidth is
            // (300 - 8) / 3 = 97, so tab 1 starts at 0 + 97 + 4 = 101.
            int newLeft = bounds.left + currentTab * tabWidth + padding;
            indicatorDrawable.setBounds(newLeft, bounds.top + padding, newLeft + tabWidth, bounds.bottom - padding);
            invalidate(indicatorDrawable.getBounds());
        }
    }

    private void applyTextColor(TextView tab, int color) {
        if (tab != null) {
            tab.setTextColor(color);
        }
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Background and indicator are drawn just before the tab row so the labels appear on top
        // of them.
        if (child == tabLayout) {
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            }
            if (indicatorDrawable != null) {
                indicatorDrawable.draw(canvas);
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (backgroundDrawable != null) {
            // The measured width minus horizontal padding sets the pill's width, and its height is
            // fixed at tabHeight from the top padding.
            backgroundDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getPaddingTop() + tabHeight);
            updateIndicatorBounds();
        }
    }

    public void setTabs(List<? extends TabItem> tabs) {
        // Unchanged names keep the current selection and listener untouched.
        if (!isTabListChanged(tabs)) return;
        currentTab = lastTab = 0;
        tabNames.clear();
        // The listener is cleared on every rebuild, so setOnTabChangedListener has to be called
        // after setTabs.
        tabChangedListener = null;
        tabLayout.removeAllViews();

        if (tabs != null) {
            for (TabItem item : tabs) {
                addTab(item.getTabName());
            }
        }
        updateIndicatorBounds();
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        tabChangedListener = listener;
    }

    public void setCurTab(int curTab) {
        setCurTab(curTab, true);
    }

    /**
     * Does nothing when curTab is already selected, and the listener is told before any visual
     * change.
     */
    public void setCurTab(int curTab, boolean animated) {
        if (curTab != currentTab) {
            lastTab = currentTab;
            currentTab = curTab;
            notifyTabChanged(lastTab, currentTab);

            if (animated) {
                // end() runs the end listener with the already updated indices, then start()
                // replays the slide from lastTab to currentTab.
                if (indicatorAnimator.isRunning()) {
                    indicatorAnimator.end();
                }
                indicatorAnimator.start();
            } else {
                updateIndicatorBounds();
                applyTextColor(getTabViewAt(lastTab), unselectedColor);
                applyTextColor(getTabViewAt(currentTab), selectedColor);
            }
        }
    }
}
