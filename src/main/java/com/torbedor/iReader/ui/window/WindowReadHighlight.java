/*
 * Builds a floating action menu over a text selection and reports each pressed button to one
 * listener as an integer type. build creates the rounded background, a row of colour dots with an
 * optional delete button, a row of action buttons and, if setDictText ran earlier, the dictionary
 * line. setDictText may also run after build, and then its line is appended to the live menu.
 * placeMenu positions the menu by translation and runs from build, from setParams and once more
 * after the first layout pass, when measured sizes replace the passed ones; only then is the guide
 * listener told where the menu ended up. The static dictionary status is shared by every instance
 * and reset by each constructor.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;

/**
 * The menu over a text selection or a highlight: four highlight colours (types 1 to 4), delete
 * (5, with the rubber), note (6), copy (7), error report (8), share (9), dictionary (10) and
 * underline (11). It is placed above the selection when there is room, else below it. When a
 * dictionary text is set, a line with the word and the look-up sites (tags 3 Baike, 4 Iciba,
 * 5 Youdao) is added under the buttons.
 */
public class WindowReadHighlight extends AbsWindow {

    /** The colours of types 1 to 4. */
    private static final int[] COLORS = {-36352, -11093194, -12408335, -6004769};

    /** The dictionary: 1 not installed, 2 installed (nothing to look up), 3 installed with a word. */
    public static int mInstallDictStatus = 1;

    /** Don't keep room for the status bar above the menu. */
    public boolean noPaddingTop;

    /**
     * Receives the type number of the pressed button; colour dots pass their position in the
     * colour array plus one.
     */
    public interface OnHighlightClickListener {
        void onClick(int type);
    }

    /** Told once the menu is laid out: whether it sits above the selection, and the menu view. */
    public interface ShowGuideListener {
        void onGlobalLayoutCompleted(boolean isTop, View targetView);
    }

    /**
     * Selection bounds: placeMenu reads mPoint1.y as the selection top and mPoint2.y as its
     * bottom, and falls back to mArrowY when the points or either point are null.
     */
    private TwoPointF mPoints;
    private int mArrowX;
    private int mArrowY;
    /**
     * Requested menu width. build uses it for the layout params and placeMenu uses it until the
     * menu is measured; zero or less means wrap content.
     */
    private int mMenuWidth;
    private int mMenuHeight;
    /**
     * Page size used to clamp and centre the menu; zero makes placeMenu use the screen size from
     * the display metrics instead.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Gap left between the selection and the menu, whether the menu sits above or below.
     */
    private int mArrowHeight;
    /**
     * Smallest left offset the centred menu may get.
     */
    private int mSideSpace;
    private boolean mDictGuideSeen;
    private boolean mShowRubber;
    private int mPaintColor;
    /**
     * Read by onTouchEvent; true by default, so touches outside the menu are kept until
     * disableFocus is called.
     */
    private boolean mFocus = true;
    /**
     * Result of the last placeMenu; it stays true until the first placement.
     */
    private boolean mIsTop = true;
    private OnHighlightClickListener mListener;
    private OnClickListener mDictListener;
    private ShowGuideListener mGuideListener;
    /**
     * Null until build runs; before that placeMenu does nothing and contains reports false.
     */
    private LinearLayout mMenu;
    /**
     * Created by the first setDictText call and reused after that; each call replaces its
     * children.
     */
    private LinearLayout mDictLine;

    /**
     * The page size, arrow height and side space stay zero until setParams runs, so a placement
     * before then uses the screen size, no gap and no side limit.
     */
    public WindowReadHighlight(Context context, TwoPointF points, int arrowX, int arrowY, int menuWidth,
                               int menuHeight, int offset) {
        super(context);
        mPoints = points;
        mArrowX = arrowX;
        mArrowY = arrowY;
        mMenuWidth = menuWidth;
        mMenuHeight = menuHeight;
        // Resets the shared static status, so each new menu starts as not installed until
        // setDictText is called on it.
        mInstallDictStatus = 1;
    }

    /** Whether the dictionary guide was seen; until then the dictionary button is marked. */
    public void setDictGuide(boolean seen) {
        mDictGuideSeen = seen;
    }

    public void setShowRubber(boolean show) {
        mShowRubber = show;
    }

    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    /** The menu keeps the touches: a touch outside closes it. */
    public void enableFocus() {
        mFocus = true;
    }

    /** Touches outside the menu go on to the page. */
    public void disableFocus() {
        mFocus = false;
    }

    public void setListener(OnHighlightClickListener listener) {
        mListener = listener;
    }

    public void setDictListener(OnClickListener listener) {
        mDictListener = listener;
    }

    public void setSelfOnGlobalLayoutListener(ShowGuideListener listener) {
        mGuideListener = listener;
    }

    /** The word to look up; dict is the reader's own dictionary, when it has one. */
    public void setDictText(String text, Object dict) {
        // Null or empty text gives status 2; any other text gives status 3.
        mInstallDictStatus = text == null || text.length() == 0 ? 2 : 3;
        if (mDictLine == null) {
            mDictLine = new LinearLayout(getContext());
            mDictLine.setGravity(Gravity.CENTER_VERTICAL);
            // If build already ran, the line joins the menu at once; otherwise build attaches it
            // later through its check for a line with no parent.
            if (mMenu != null) {
                mMenu.addView(mDictLine);
            }
        }
        // Clearing first keeps repeated calls from stacking a second word and a second set of
        // sites.
        mDictLine.removeAllViews();
        TextView word = newButton(getContext(), text == null ? "" : text);
        // Zero width with weight 1 lets the word fill whatever room the site buttons leave.
        mDictLine.addView(word, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addDictSite("百科", 3);
        addDictSite("词霸", 4);
        // With no reader dictionary, the tag-5 button shows the same label as tag 3 but still
        // carries tag 5.
        addDictSite(dict != null ? "有道" : "百科", 5);
    }

    private void addDictSite(String text, int tag) {
        TextView site = newButton(getContext(), text);
        site.setTag(tag);
        // The tag set above is what distinguishes the sites in the view handed to the dictionary
        // listener; clicks do nothing while no listener is set.
        site.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDictListener != null) {
                    mDictListener.onClick(v);
                }
            }
        });
        mDictLine.addView(site);
    }

    /**
     * Places the menu: arrow x and y, menu size, the selection, the page size, an offset, the
     * arrow height and the space kept at the sides.
     */
    public void setParams(int arrowX, int arrowY, int menuWidth, int menuHeight, TwoPointF points, int viewWidth,
                          int viewHeight, int offset, int arrowHeight, int sideSpace) {
        mArrowX = arrowX;
        mArrowY = arrowY;
        mMenuWidth = menuWidth;
        mMenuHeight = menuHeight;
        mPoints = points;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mArrowHeight = arrowHeight;
        mSideSpace = sideSpace;
        // Placement runs right away and does nothing if build has not yet created the menu.
        placeMenu();
    }

    @Override
    public void build(int id) {
        super.build(id);
        Context context = getContext();
        mMenu = new LinearLayout(context);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ReadMenuAdapter.getMenuBackgroundColor());
        bg.setCornerRadius(Util.dipToPixel2(context, 6));
        mMenu.setBackground(bg);

        LinearLayout colors = new LinearLayout(context);
        colors.setGravity(Gravity.CENTER_VERTICAL);
        // Dot i gets type i + 1, so the four colours map to types 1 to 4 in array order.
        for (int i = 0; i < COLORS.length; i++) {
            colors.addView(newColorDot(context, COLORS[i], i + 1));
        }
        // mShowRubber must be set before build; changing it later does not alter a menu that is
        // already built.
        if (mShowRubber) {
            colors.addView(newTypeButton(context, "删除", 5));
        }
        mMenu.addView(colors);

        LinearLayout actions = new LinearLayout(context);
        actions.addView(newTypeButton(context, "划线", 11));
        actions.addView(newTypeButton(context, "想法", 6));
        actions.addView(newTypeButton(context, "复制", 7));
        actions.addView(newTypeButton(context, "纠错", 8));
        actions.addView(newTypeButton(context, "分享", 9));
        // The trailing dot marks the button unless setDictGuide(true) was called before build.
        actions.addView(newTypeButton(context, mDictGuideSeen ? "词典" : "词典•", 10));
        mMenu.addView(actions);
        // A line created by setDictText before build has no parent yet and is attached here; a
        // line that already has a parent is skipped, because a view can have only one parent.
        if (mDictLine != null && mDictLine.getParent() == null) {
            mMenu.addView(mDictLine);
        }

        // Falls back to wrap content when no positive width was passed.
        addView(mMenu, new RelativeLayout.LayoutParams(mMenuWidth > 0 ? mMenuWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this a one-shot callback for the first layout.
                mMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Repeats the placement with the measured size, which is still zero during build,
                // so the guide listener gets the final above-or-below side.
                placeMenu();
                if (mGuideListener != null) {
                    mGuideListener.onGlobalLayoutCompleted(mIsTop, mMenu);
                }
            }
        });
        // This first placement uses the passed sizes because the menu has not been measured yet.
        placeMenu();
    }

    /** Above the selection when the menu fits there, else below it; kept inside the page. */
    private void placeMenu() {
        if (mMenu == null) {
            return;
        }
        // Measured sizes win once they exist; before layout they are zero and the passed sizes are
        // used.
        int height = mMenu.getHeight() > 0 ? mMenu.getHeight() : mMenuHeight;
        int width = mMenu.getWidth() > 0 ? mMenu.getWidth() : mMenuWidth;
        // Top limit: the status bar height, unless noPaddingTop is set.
        int top = noPaddingTop ? 0 : Util.getStatusBarHeight();
        float selTop = mPoints != null && mPoints.mPoint1 != null ? mPoints.mPoint1.y : mArrowY;
        float selBottom = mPoints != null && mPoints.mPoint2 != null ? mPoints.mPoint2.y : mArrowY;
        // Example: a selection top of 400, a height of 120 and an arrow of 20 give y = 260; with a
        // top limit of 60 the menu fits above.
        int y = (int) selTop - height - mArrowHeight;
        mIsTop = y >= top;
        // The menu goes just under the selection bottom, but is pulled up so its bottom stays
        // inside the page. Example: a bottom of 1800, an arrow of 20, a page of 1900 and a height
        // of 120 give min(1820, 1780) = 1780.
        if (!mIsTop) {
            y = (int) selBottom + mArrowHeight;
            int pageHeight = mViewHeight > 0 ? mViewHeight : getResources().getDisplayMetrics().heightPixels;
            y = Math.min(y, pageHeight - height);
        }
        int pageWidth = mViewWidth > 0 ? mViewWidth : getResources().getDisplayMetrics().widthPixels;
        // Centres the menu horizontally but never left of mSideSpace. Example: a page of 1080 and
        // a width of 900 give 90, which a side space of 100 raises to 100.
        int x = Math.max(mSideSpace, (pageWidth - width) / 2);
        mMenu.setTranslationX(x);
        // The final max keeps the menu at or below the top limit, even when the below case was
        // pulled up past it.
        mMenu.setTranslationY(Math.max(top, y));
    }

    @Override
    protected boolean contains(float x, float y) {
        if (mMenu == null) {
            return false;
        }
        float left = mMenu.getX();
        float top = mMenu.getY();
        return x >= left && x < left + mMenu.getWidth() && y >= top && y < top + mMenu.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without focus, a touch outside the menu returns false so the page below can take it;
        // touches inside, or any touch with focus, go to the base class.
        if (!mFocus && !contains(event.getX(), event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private View newColorDot(Context context, int color, final int type) {
        TextView view = new TextView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // The dot whose colour equals the current paint colour gets a ring in the menu text
        // colour.
        if (color == mPaintColor) {
            dot.setStroke(Util.dipToPixel2(context, 2), ReadMenuAdapter.getMenuTextColor());
        }
        view.setBackground(dot);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onType(type);
            }
        });
        int size = Util.dipToPixel2(context, 24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int margin = Util.dipToPixel2(context, 8);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return view;
    }

    private TextView newTypeButton(Context context, String text, final int type) {
        TextView view = newButton(context, text);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onType(type);
            }
        });
        // Zero width with equal weights shares the row's width evenly among the weighted buttons.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /**
     * Every colour dot and type button ends here; clicks are dropped while no listener is set.
     */
    private void onType(int type) {
        if (mListener != null) {
            mListener.onClick(type);
        }
    }

    /**
     * Shared style for the type buttons and the dictionary word and sites: centred 13sp text in
     * the menu text colour, with horizontal padding half the vertical padding.
     */
    private static TextView newButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ReadMenuAdapter.getMenuTextColor());
        view.setTextSize(13);
        int pad = Util.dipToPixel2(context, 8);
        view.setPadding(pad / 2, pad, pad / 2, pad);
        return view;
    }
}
