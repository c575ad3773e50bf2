/*
 * A vertical column that puts a ViewHeadLayout at its top in init and keeps references to the
 * shelf's grid and list. scrollTo is overridden so any scroll above the top, a negative y, becomes
 * a pull progress from 0 to 1 for the head listener. Flags decide whether the head counts toward
 * height and whether progress is reported; scrollOffset is a value the owner stores and reads
 * back, which reset zeroes together with the real scroll.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The shelf's scrolling column: the head (ViewHeadLayout), the sign bar and the other head views
 * above the grid or list.
 * Pulling it down past the top reports the pull progress to its head listener.
 */
public class ViewShelfHeadParent extends LinearLayout {

    public interface HeadListener {
        void onHeadProgress(float progress);
    }

    /**
     * Both sizes are computed once, when the class loads.
     */
    public static final int HEAD_HEIGHT = Util.dipToPixel2(56);
    public static final int MAX_SCROLL_OFFSET = Util.dipToPixel2(100);

    private HeadListener headListener;
    private ViewHeadLayout headLayout;
    private ViewGridBookShelf gridView;
    private RecyclerViewBookSelf recyclerView;
    private boolean headEnabled = true;
    private boolean headShowing = true;
    private boolean expanded = true;
    private int scrollOffset;

    public ViewShelfHeadParent(Context context) {
        this(context, null);
    }

    public ViewShelfHeadParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The head (banner and coin area) comes first, above whatever the shelf adds. */
    public void init(Activity activity) {
        // Without clipping, children may draw outside the column's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
        headLayout = new ViewHeadLayout(activity);
        // Index 0 keeps the head first even if children were added before init; each call of init
        // adds another head.
        addView(headLayout, 0);
    }

    public ViewHeadLayout getHeadLayout() {
        return headLayout;
    }

    public void setHeadListener(HeadListener listener) {
        headListener = listener;
    }

    public void setGridView(ViewGridBookShelf grid) {
        gridView = grid;
    }

    public void setRecyclerView(RecyclerViewBookSelf list) {
        recyclerView = list;
    }

    public void setHeadEnabled(boolean enabled) {
        headEnabled = enabled;
    }

    public void setHeadShowing(boolean showing) {
        headShowing = showing;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getHeadHeight() {
        // A hidden head counts as zero height.
        return headShowing ? HEAD_HEIGHT : 0;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void scrollToY(int y) {
        scrollTo(0, y);
    }

    public void reset() {
        scrollTo(0, 0);
        scrollOffset = 0;
    }

    public void applyTheme() {
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Example: with MAX_SCROLL_OFFSET at 200 px, y = -100 reports 0.5 and y = -300 is capped
        // at 1; y of 0 or more reports nothing. The scroll itself happens either way.
        if (headListener != null && headEnabled && y < 0) {
            headListener.onHeadProgress(Math.min(1f, -y / (float) MAX_SCROLL_OFFSET));
        }
    }
}
