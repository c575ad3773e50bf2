/*
 * Draws a horizontally scrollable row of text tabs tied to a ViewPager, with an indicator line
 * under the selected tab, optional icons and red dots, and optional fades at the edges. Once the
 * pager's adapter is known, the tab list is rebuilt from its page count and the TabProvider
 * titles, laying Tab rectangles side by side in content coordinates. mScrollX (zero or negative)
 * shifts the canvas so those rectangles scroll. Page callbacks drive scrollToPos and
 * updateTabStatus, which blend tab text sizes and colors and move the indicator. Touch drags and
 * flings change mScrollX through fixScrollX, and taps are mapped back to a tab index for
 * OnTabClickListener.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.LinearGradient;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import indicator.TtsCallback;

public class TabStripView extends View {

    public OverScroller mScroller;
    public VelocityTracker mVelocityTracker;
    public int mTouchSlop;
    public PointF mStartPoint = new PointF();
    /**
     * Vertical shift added to a tab's centerY for the normal paint; see getTextOffset.
     */
    public float mTxtOffset;
    public int mDividerColor;
    public int mDividerWidth;
    public int mDividerHeight;
    public int mBottomBorderColor;
    public int mBottomBorderHeight;
    public int mTabPaddingTop;
    public int mTabPaddingLeft;
    public int mTabPaddingRight;
    public int mTabPaddingBottom;
    public Paint mTxtPaint;
    public int mTextTabColor;
    public int mTextTabSize;

    public int mTextTabStyle;
    public int mTextTabSelectedSize;
    public int mTextTabSelectedColor;
    public int mTextTabSelectedStyle;
    public Paint mTxtSelectPaint;
    public float mTxtSelectOffset;
    public Paint mTxtScrollNextPaint;
    public Paint mTxtScrollPaint;
    /**
     * Page index the ViewPager is scrolling from, as last reported to scrollToPos; -1 once the
     * pager is idle.
     */
    public int mScrollPos = -1;
    public float mScrollPosOffset;
    /**
     * Last ViewPager scroll state; drawTabList picks the idle paints or the blended scroll paints
     * from it.
     */
    public int mPageScrollState;
    public float mTxtScrollOffset;
    public float mTxtScrollNextOffset;
    public PointF mLastPoint = new PointF();
    public ViewPager mViewPager;
    public List<Tab> mTabList;
    /**
     * Horizontal shift of the tab content, kept between fixScrollX's lower bound and 0; e.g. -200
     * means content x 300 is drawn at view x 100.
     */
    public int mScrollX;
    public int mIndicatorColor;
    /**
     * Pixel width, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT as read by
     * getIndicatorWidth.
     */
    public int mIndicatorWidth;
    public int mIndicatorHeight;
    /**
     * 0 draws a straight indicator; otherwise drawIndicator draws two raised lines joined by two
     * quarter arcs.
     */
    public int mIndicatorArcDiameter;
    public int mIndicatorBottomOffset;
    /**
     * Indicator bounds: top and bottom are set in onMeasure, left and right by updateTabStatus and
     * scrollToPos.
     */
    public RectF mIndicatorRectF;

    public Paint mIndicatorPaint;
    public ViewPager.OnPageChangeListener mDelegatePageListener;
    public OnTabClickListener mTabClickListener;
    public RectF mIndicatorArcRectF;
    /**
     * Supplies the left-edge and right-edge fractions scrollToPos uses to move the indicator
     * between two tabs.
     */
    public TtsCallback mTabIndicationInterpolator;
    /**
     * True: each tab is its text width plus side padding. False: the inner width is split equally
     * among the pages.
     */
    public boolean mShouldExpand;
    public TabProvider mTabProvider;
    /**
     * Width of the fade drawn at the right edge, never negative.
     */
    private int mRightShaderWidth;
    /**
     * When set, edges the strip can still scroll toward are faded by a fixed 24dp.
     */
    private boolean mShowCover;
    private RedPointProvider mRedPointProvider;
    private Paint mFadePaint;
    private Paint mRedPointPaint;
    /**
     * Adapter that currently holds mAdapterObserver, kept so the observer can be unregistered when
     * the adapter changes.
     */
    private PagerAdapter mObservedAdapter;
    private DataSetObserver mAdapterObserver;

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainAttributes(context, attrs);
        init(context);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // Styleable indexes are read positionally; every value falls back to the default given
        // when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.O1);
        mIndicatorColor = ta.getColor(7, getResources().getColor(R.color.color_E8544D));
        // If the width attribute is not a dimension, it is read as a plain int instead, so it can
        // carry the -1/-2 constants that getIndicatorWidth recognises.
        try {
            mIndicatorWidth = ta.getDimensionPixelOffset(9, -2);

        } catch (Exception e) {
            mIndicatorWidth = ta.getInt(9, -2);
        }
        mIndicatorHeight = ta.getDimensionPixelOffset(8, getResources().getDimensionPixelSize(R.dimen.tab_strip_indicator_height));
        mIndicatorArcDiameter = ta.getDimensionPixelOffset(5, 0);
        mIndicatorBottomOffset = ta.getDimensionPixelOffset(6, 0);

        mTextTabSize = ta.getDimensionPixelOffset(20, getResources().getDimensionPixelSize(R.dimen.tab_strip_text_size));
        mTextTabColor = ta.getColor(16, getResources().getColor(R.color.color_333));
        mTextTabStyle = ta.getInt(21, Typeface.NORMAL);

        // Selected-tab size and style default to the normal values, and the selected color
        // defaults to the indicator color.
        mTextTabSelectedSize = ta.getDimensionPixelOffset(18, mTextTabSize);
        mTextTabSelectedColor = ta.getColor(17, mIndicatorColor);
        mTextTabSelectedStyle = ta.getInt(19, mTextTabStyle);

        mDividerColor = ta.getColor(2, 0);
        mDividerWidth = ta.getDimensionPixelOffset(4, 0);
        mDividerHeight = ta.getDimensionPixelOffset(3, 0);

        mBottomBorderColor = ta.getColor(0, 0);
        mBottomBorderHeight = ta.getDimensionPixelOffset(1, 0);

        // One index sets both side paddings; the two per-side indexes below override them, using
        // that value as their default.
        mTabPaddingLeft = mTabPaddingRight = ta.getDimensionPixelOffset(12, 0);
        mTabPaddingTop = ta.getDimensionPixelOffset(15, 0);
        mTabPaddingBottom = ta.getDimensionPixelOffset(11, 0);
        mTabPaddingLeft = ta.getDimensionPixelOffset(13, mTabPaddingLeft);
        mTabPaddingRight = ta.getDimensionPixelOffset(14, mTabPaddingRight);

        mShouldExpand = ta.getBoolean(10, true);

        ta.recycle();
    }

    private void init(Context context) {

        mTxtPaint = new TextPaint();
        mTxtPaint.setTextSize(mTextTabSize);
        mTxtPaint.setColor(mTextTabColor);
        mTxtPaint.setAntiAlias(true);
        mTxtPaint.setTextAlign(Paint.Align.CENTER);
        mTxtPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabStyle));
        mTxtOffset = getTextOffset(mTxtPaint);
        // The two scroll paints get no size or color here; scrollToPos sets both before
        // drawTabList uses them, because drawTabList only uses them for mScrollPos, which
        // scrollToPos assigns.
        mTxtScrollPaint = new TextPaint();
        mTxtScrollPaint.setAntiAlias(true);
        mTxtScrollPaint.setTextAlign(Paint.Align.CENTER);

        mTxtScrollNextPaint = new TextPaint();
        mTxtScrollNextPaint.setAntiAlias(true);
        mTxtScrollNextPaint.setTextAlign(Paint.Align.CENTER);

        mTxtSelectPaint = new TextPaint();
        mTxtSelectPaint.setTextSize(mTextTabSelectedSize);
        mTxtSelectPaint.setColor(mTextTabSelectedColor);
        mTxtSelectPaint.setAntiAlias(true);
        mTxtSelectPaint.setTextAlign(Paint.Align.CENTER);
        mTxtSelectPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabSelectedStyle));
        mTxtSelectOffset = getTextOffset(mTxtSelectPaint);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(mIndicatorColor);
        // A round-capped stroke drawn along a line, so the indicator is mIndicatorHeight thick,
        // centered on mIndicatorRectF.top, and extends half that height past each end.
        mIndicatorPaint.setStrokeWidth(mIndicatorHeight);
        mIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);

        mIndicatorRectF = new RectF();
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTabIndicationInterpolator = TtsCallback.create(0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass rebuilds the tab list, because tab rectangles depend on the measured
        // size.
        resetTabStrip();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the vertical bounds depend on size, so a new bottom offset or indicator height
        // takes effect at the next measure.
        mIndicatorRectF.top = getMeasuredHeight() - mIndicatorBottomOffset - mIndicatorHeight;
        mIndicatorRectF.bottom = getMeasuredHeight() - mIndicatorBottomOffset;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mViewPager == null || mTabList == null || mTabList.isEmpty()) return;
        int sc = canvas.save();
        // The fades use DST_OUT, which erases pixels; drawing into a separate layer lets them
        // erase only the tabs, not whatever lies behind this view.
        boolean fade = mRightShaderWidth > 0 || mShowCover;
        if (fade) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        }
        // Tabs, indicator and dots are drawn in content coordinates, so the canvas is shifted by
        // mScrollX and shifted back before the fades, which work in view coordinates.
        canvas.translate(mScrollX, 0);

        drawIndicator(canvas);
        drawTabList(canvas);
        drawRedPoints(canvas);
        canvas.translate(-mScrollX, 0);
        if (fade) {
            drawEdgeFades(canvas);
        }
        canvas.restoreToCount(sc);
    }

    /** Fades the tabs out toward the right edge (over the shader width) and, with covers, at a scrolled edge. */
    private void drawEdgeFades(Canvas canvas) {
        if (mFadePaint == null) {
            mFadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        int width = getWidth();
        int right = mRightShaderWidth;
        int cover = Util.dipToPixel2(24);
        // fixScrollX(Integer.MIN_VALUE) yields the leftmost allowed scroll; if mScrollX is still
        // to the right of it, more tabs lie beyond the right edge, so that fade widens to at least
        // the cover width.
        if (mShowCover && fixScrollX(Integer.MIN_VALUE) < mScrollX) {
            right = Math.max(right, cover);
        }
        if (right > 0) {
            // The gradient's alpha rises from 0 to opaque toward the right, so DST_OUT leaves tabs
            // intact at width - right and fully erased at the edge.
            mFadePaint.setShader(new LinearGradient(width - right, 0, width, 0, 0x00000000, 0xff000000, Shader.TileMode.CLAMP));
            canvas.drawRect(width - right, 0, width, getHeight(), mFadePaint);
        }
        // A negative mScrollX means content is hidden to the left, so the left edge fades the
        // opposite way.
        if (mShowCover && mScrollX < 0) {
            mFadePaint.setShader(new LinearGradient(0, 0, cover, 0, 0xff000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, cover, getHeight(), mFadePaint);
        }
    }

    /** A small red dot at the top right of each tab the provider marks. */
    private void drawRedPoints(Canvas canvas) {
        if (mRedPointProvider == null) return;
        if (mRedPointPaint == null) {
            mRedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRedPointPaint.setColor(0xffff3b30);
        }
        float radius = Util.dipToPixel2(3);
        for (int i = 0; i < mTabList.size(); i++) {
            if (!mRedPointProvider.hasRedPoint(i)) continue;
            Tab tab = mTabList.get(i);
            Paint paint = tab.selected ? mTxtSelectPaint : mTxtPaint;
            // The dot sits just past the right end of the text: e.g. center (150, 60), text width
            // 80, text size 28 and radius 9 put it at (199, 46).
            float x = tab.rect.centerX() + paint.measureText(tab.txt) / 2 + radius;
            float y = tab.rect.centerY() - paint.getTextSize() / 2;
            canvas.drawCircle(x, y, radius, mRedPointPaint);
        }
    }

    private void drawTabList(Canvas canvas) {
        if (mTabList == null || mTabList.isEmpty()) return;
        int size = mTabList.size();
        for (int i = 0; i < size; i++) {
            Tab tab = mTabList.get(i);

            // Tabs entirely left of the visible window are skipped; since lefts only grow along
            // the list, the first tab past the right edge ends the loop.
            if (tab.rect.right < -mScrollX) {
                continue;
            }
            if (tab.rect.left > getMeasuredWidth() - mScrollX) {
                break;
            }
            // 绘制文字
            String txt = tab.txt;
            float x = tab.rect.centerX();
            float y;
            Paint paint;
            // When idle, each tab uses the selected or normal paint; while the pager moves, the
            // tab at mScrollPos and the one after it use the blended paints from scrollToPos.
            if (mPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (!tab.selected) {
                    y = tab.rect.centerY() + mTxtOffset;
                    paint = mTxtPaint;
                } else {
                    y = tab.rect.centerY() + mTxtSelectOffset;
                    paint = mTxtSelectPaint;
                }
            } else {
                if (mScrollPos == i) {
                    y = tab.rect.centerY() + mTxtScrollOffset;
                    paint = mTxtScrollPaint;
                } else if (mScrollPos == i - 1) {
                    y = tab.rect.centerY() + mTxtScrollNextOffset;
                    paint = mTxtScrollNextPaint;
                } else {
                    y = tab.rect.centerY() + mTxtOffset;
                    paint = mTxtPaint;
                }
            }
            Drawable drawable = getDrawable(tab);
            if (drawable == null) {
                canvas.drawText(txt, x, y, paint);
            } else {
                // Fake bold is turned off for the measurement and then restored, so the icon width
                // follows the plain text width and the shared paint keeps its state.
                boolean useFakeBoldText = paint.isFakeBoldText();
                if (useFakeBoldText) {
                    paint.setFakeBoldText(false);
                }
                float width = paint.measureText(txt);
                if (useFakeBoldText) {
                    paint.setFakeBoldText(true);
                }
                // Icon height keeps the drawable's aspect ratio: text width 120 with a 60x30
                // drawable gives height 60.
                float height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                // Tinting with the current paint color makes the icon follow the same color blend
                // as text during a swipe.
                drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_ATOP);
                drawable.setBounds((int) (tab.rect.centerX() - width / 2), (int) (tab.rect.centerY() - height / 2), (int) (tab.rect.centerX() + width / 2), (int) (tab.rect.centerY() + height / 2));
                drawable.draw(canvas);
            }
        }
    }

    private Drawable getDrawable(@NonNull Tab tab) {
        Drawable drawable = tab.getDrawable();
        // Only an uncached tab goes through the title switch. Because a null result is stored too,
        // titles without an icon run the switch again on every draw.
        if (drawable == null) {
            switch (tab.txt) {
                case "新人必看":
                case "新人专属":
                    drawable = PluginRely.getDrawable(R.drawable.ic_tab_new_user);
                    break;
                case "对话":
                    drawable = PluginRely.getDrawable(R.drawable.ic_tab_dialogue);
                    break;
                default:
                    drawable = null;
                    break;
            }
            tab.setDrawable(drawable);
        }
        return drawable;
    }

    private void drawIndicator(Canvas canvas) {
        if (mIndicatorArcDiameter == 0) {
            canvas.drawLine(mIndicatorRectF.left, mIndicatorRectF.top, mIndicatorRectF.right, mIndicatorRectF.top, mIndicatorPaint);
        } else {
            // Each line is raised by half the diameter and stops half a diameter short of the
            // center, leaving a gap that the two arcs fill.
            float halfD = mIndicatorArcDiameter / 2.0f;
            // 左边线
            canvas.drawLine(mIndicatorRectF.left, mIndicatorRectF.top - halfD, mIndicatorRectF.centerX() - halfD, mIndicatorRectF.top - halfD, mIndicatorPaint);
            // 右边线
            canvas.drawLine(mIndicatorRectF.centerX() + halfD, mIndicatorRectF.top - halfD, mIndicatorRectF.right, mIndicatorRectF.top - halfD, mIndicatorPaint);
            if (mIndicatorArcRectF == null) {
                mIndicatorArcRectF = new RectF();
            }
            // 左右角绘制
            mIndicatorArcRectF.set(mIndicatorRectF.centerX() - mIndicatorArcDiameter, mIndicatorRectF.top - halfD,
                    mIndicatorRectF.centerX(), mIndicatorRectF.bottom);
            // From 270 to 360 degrees: the left oval's top point meets the left line's end, and
            // the arc ends at its rightmost point on centerX. The right arc below mirrors it from
            // 180 to 270.
            canvas.drawArc(mIndicatorArcRectF, 270, 90, false, mIndicatorPaint);
            mIndicatorArcRectF.set(mIndicatorRectF.centerX(), mIndicatorRectF.top - halfD,
                    mIndicatorRectF.centerX() + mIndicatorArcDiameter, mIndicatorRectF.bottom);
            canvas.drawArc(mIndicatorArcRectF, 180, 90, false, mIndicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture drops any tracker left from an earlier one before this event is
            // recorded.
            cancel();
        }
        // Every event, including ACTION_UP, is recorded before the switch, so the fling velocity
        // includes the last movement.
        addMovementToTracker(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                APP.setEnableScrollToLeft(false);
                APP.setEnableScrollToRight(false);
                saveInitialMotion(event.getX(), event.getY());
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                float mx = curX - mLastPoint.x;
                dragOffset(mx);
                APP.setEnableScrollToLeft(false);
                // 边界
                if (mScrollX >= 0 && mx > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    APP.setEnableScrollToRight(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    APP.setEnableScrollToRight(false);
                }
                saveLastMotion(curX, curY);
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                cancel();
                break;
            case MotionEvent.ACTION_UP:
                // Only the total horizontal travel from the down point decides a tap; a drag that
                // comes back within the touch slop is still treated as a click.
                if (Math.abs(event.getX() - mStartPoint.x) < mTouchSlop) {
                    performClick();
                } else {
                    // Velocity is computed in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = mVelocityTracker.getXVelocity();
                    scrollFling(xVelocity);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                cancel();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (mTabClickListener != null && mTabList != null) {
            // Converts the last touch x into content coordinates and picks the first tab whose
            // right edge reaches it. With mScrollX -200, a tap at 100 becomes 300, and rights 150
            // and 320 select index 1.
            float pos = mLastPoint.x - mScrollX;
            for (int i = 0; i < mTabList.size(); i++) {
                if (pos <= mTabList.get(i).rect.right) {
                    mTabClickListener.onTabClick(TabStripView.this, i);
                    return true;
                }
            }
        }
        return super.performClick();
    }

    private void scrollFling(float xVelocity) {
        // The fling is unbounded here; computeScroll clamps each frame through fixScrollX.
        mScroller.fling(mScrollX, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
                0, 0);
        invalidate();
    }

    private void addMovementToTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void cancel() {
        // Zeroing both points resets the start used by the tap check and the last point used by
        // drag deltas.
        saveInitialMotion(0, 0);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void saveInitialMotion(float x, float y) {
        mLastPoint.x = mStartPoint.x = x;
        mLastPoint.y = mStartPoint.y = y;
    }

    private void saveLastMotion(float x, float y) {
        mLastPoint.x = x;
        mLastPoint.y = y;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Called on every frame while the scroller runs; each step is clamped and a redraw is
            // requested to continue the animation.
            mScrollX = fixScrollX(mScroller.getCurrX());
            invalidate();
        }
    }

    private void scrollTo(int scrollX) {
        OverScroller s = mScroller;
        // Animates from the current offset to the target with the scroller's default duration;
        // computeScroll applies the steps.
        s.startScroll(mScrollX, 0, scrollX - mScrollX, 0);
        invalidate();
    }

    private void dragOffset(float mx) {
        if (mx == 0) return;
        if (mTabList == null || mTabList.isEmpty()) {
            return;
        }
        // The drag delta is truncated to an int before clamping.
        mScrollX = fixScrollX((int) (mScrollX + mx));
        invalidate();
    }

    private int fixScrollX(int curX) {
        if (mTabList == null || mTabList.isEmpty()) {
            return 0;
        }
        // Lower bound is view width minus content width. With width 1080 and last right 1500, it
        // is -420, so -500 becomes -420 and 30 becomes 0. Content narrower than the view gives a
        // positive bound, which Math.min turns into 0, so no scrolling happens.
        int lastX = (int) mTabList.get(mTabList.size() - 1).rect.right + getPaddingRight();
        int minWidth = getMeasuredWidth() - lastX;
        if (curX < minWidth) {
            curX = minWidth;
        }
        return Math.min(curX, 0);
    }

    public static float getTextOffset(Paint txtPaint) {
        Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();// 获取指定大小的字体的度量标准
        // A quarter of the font's full height is added to centerY as the baseline: top -30 and
        // bottom 8 give 9.5.
        return (fontMetrics.bottom - fontMetrics.top) / 4f;
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null) throw new NullPointerException("设置了一个Null的ViewPager");
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("sssss", "onPageScrolled:" + position);
                if (mTabList == null || mTabList.isEmpty()) return;
                scrollToPos(position, positionOffset);
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("sssss", "onPageSelected:" + position);
                // The pager's current item is now the new page, so the selected flags and the idle
                // indicator position follow it.
                updateTabStatus();
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("sssss", "onPageScrollStateChanged:" + state);
                mPageScrollState = state;
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    // A user drag stops any running strip animation, so it does not fight the
                    // offsets that onPageScrolled sets.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Back to idle: clearing mScrollPos stops the blended paints from being
                    // matched to a tab.
                    mScrollPos = -1;
                    mScrollPosOffset = 0;
                    invalidate();
                }
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Needs the adapter already set on the pager and a TabProvider set before, or
        // populateTabStrip throws. The rebuild is posted and calls updateTabStatus itself once the
        // tabs exist.
        resetTabStrip();
        updateTabStatus();
    }

    // 滑动到相应的tab位置
    private void scrollToPos(int position, float positionOffset) {
        // positionOffset runs from 0 to 1 while moving from position toward position + 1.
        if (position >= 0 && position < mTabList.size()) {
            Tab pos = mTabList.get(position);
            // Sizes cross-fade: with normal size 14, selected 18 and offset 0.25, the current tab
            // is drawn at 17 and the next at 15.
            mTxtScrollPaint.setTextSize(mTextTabSelectedSize - (mTextTabSelectedSize - mTextTabSize) * positionOffset);
            mTxtScrollNextPaint.setTextSize(mTextTabSize + (mTextTabSelectedSize - mTextTabSize) * positionOffset);
            // If the current tab is selected, the swipe moves away from it and its color moves by
            // offset. Otherwise the selected tab is the next one, so 1 - offset is used and the
            // selected style stays with it.
            if (pos.selected) {
                mTxtScrollPaint.setColor(Util.getColor(positionOffset, mTextTabSelectedColor, mTextTabColor));
                mTxtScrollPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabSelectedStyle));
                mTxtScrollNextPaint.setColor(Util.getColor(positionOffset, mTextTabColor, mTextTabSelectedColor));
                mTxtScrollNextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabStyle));
            } else {
                mTxtScrollNextPaint.setColor(Util.getColor(1 - positionOffset, mTextTabSelectedColor, mTextTabColor));
                mTxtScrollNextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabSelectedStyle));
                mTxtScrollPaint.setColor(Util.getColor(1 - positionOffset, mTextTabColor, mTextTabSelectedColor));
                mTxtScrollPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabStyle));
            }
            mTxtScrollOffset = getTextOffset(mTxtScrollPaint);
            mTxtScrollNextOffset = getTextOffset(mTxtScrollNextPaint);
            int centerX = getMeasuredWidth() / 2;
            float offset;
            if (position + 1 < mTabList.size()) {
                Tab next = mTabList.get(position + 1);
                // The point being centered moves from this tab's center toward the next tab's
                // center, covering half of both widths times the offset.
                offset = (pos.rect.width() + next.rect.width()) / 2.0f * positionOffset;
                float lw = getIndicatorWidth(pos);
                float rw = getIndicatorWidth(next);

                float lCenterL = pos.rect.centerX() - lw / 2;
                float lCenterR = pos.rect.centerX() + lw / 2;

                float indicatorLeftOffsetL = mTabIndicationInterpolator.getLeftOffset(positionOffset);
                float indicatorLeftOffsetR = mTabIndicationInterpolator.getRightOffset(positionOffset);

                // Each indicator edge moves from this tab's indicator edge toward the next tab's,
                // with separate fractions for the left and right edges.
                mIndicatorRectF.left = lCenterL + indicatorLeftOffsetL * (next.rect.centerX() - rw / 2 - lCenterL);
                mIndicatorRectF.right = lCenterR + indicatorLeftOffsetR * (next.rect.centerX() + rw / 2 - lCenterR);
            } else {
                offset = pos.rect.width() * positionOffset;
            }
            // That point is brought to the view's center: center 540, tab center 700, widths 200
            // and 160 with offset 0.5 give 540 - 790 = -250 before clamping.
            int to = fixScrollX((int) (centerX - (pos.rect.centerX() + offset)));
            // Idle callbacks animate through the scroller; during a swipe the offset is set
            // directly so it follows the pager's own frames.
            if (mPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollTo(to);
            } else {
                mScrollX = to;
            }
        }
        mScrollPos = position;
        mScrollPosOffset = positionOffset;
        invalidate();
    }

    // 修改Tab状态
    private void updateTabStatus() {
        if (mTabList == null) return;
        int size = mTabList.size();
        for (int i = 0; i < size; i++) {
            Tab tab = mTabList.get(i);
            tab.selected = mViewPager.getCurrentItem() == i;
            if (tab.selected) {
                float width = getIndicatorWidth(tab);
                // While the pager moves, scrollToPos owns the indicator position, so only an idle
                // update snaps it under the selected tab.
                if (mPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mIndicatorRectF.left = tab.rect.centerX() - width / 2;
                    mIndicatorRectF.right = tab.rect.centerX() + width / 2;
                }
            }
        }
    }

    private float getIndicatorWidth(Tab tab) {
        if (mIndicatorWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT spans the whole tab; WRAP_CONTENT uses two fifths, e.g. 80 for a
            // 200-pixel tab.
            return tab.rect.width();
        }
        if (mIndicatorWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return tab.rect.width() * 2.0f / 5.0f;
        }
        return mIndicatorWidth;
    }

    // 初始化tab顺链表
    private void resetTabStrip() {
        if (mViewPager == null) return;
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            populateTabStrip(adapter.getCount());
            // An observer is registered once per adapter, and the previous adapter's observer is
            // removed, so dataset changes rebuild the tabs from the new count.
            if (adapter != mObservedAdapter) {
                if (mObservedAdapter != null) {
                    mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
                }
                mObservedAdapter = adapter;
                mAdapterObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        populateTabStrip(adapter.getCount());
                    }
                };
                adapter.registerDataSetObserver(mAdapterObserver);
            }
        }
    }

    private void populateTabStrip(final int size) {
        if (mTabProvider == null) {
            // Titles come only from the provider, so rebuilding without one fails at once.
            throw new NullPointerException("未设置TabProvider");
        }
        if (mTabList == null) {
            mTabList = new ArrayList<>();
        }
        // The rebuild runs later on the UI thread via post, so mTabList keeps its old tabs until
        // then.
        post(new Runnable() {
            @Override
            public void run() {
                mTabList.clear();
                // Tabs are placed left to right from the left padding with mDividerWidth between
                // them: padding 16 and widths 100 and 80 with divider 4 give lefts 16 and 120.
                float offset = getPaddingLeft();
                for (int i = 0; i < size; i++) {
                    Tab tab = createTab(mTabProvider.getTitle(i), offset);
                    mTabList.add(tab);
                    offset += tab.rect.width() + mDividerWidth;
                }
                updateTabStatus();
                invalidate();
            }
        });
    }

    private Tab createTab(String txt, float offset) {
        Tab tab = new Tab();
        tab.txt = txt;
        tab.makeRect(offset);
        return tab;
    }

    public void setTextTabSize(int textTabSize) {
        mTextTabSize = textTabSize;
        // Tab widths are not rebuilt here; they follow the new size only at the next rebuild, such
        // as the next layout pass.
        mTxtPaint.setTextSize(mTextTabSize);
        mTxtOffset = getTextOffset(mTxtPaint);
        invalidate();
    }

    public void setTextTabSelectedSize(int textTabSelectedSize) {
        mTextTabSelectedSize = textTabSelectedSize;
        mTxtSelectPaint.setTextSize(mTextTabSelectedSize);
        mTxtSelectOffset = getTextOffset(mTxtSelectPaint);
        invalidate();
    }

    public int getSelectedTextTabColor() {
        return mTextTabSelectedColor;
    }

    public void setTextTabSelectedColor(int textTabSelectedColor) {
        if (mTextTabSelectedColor == textTabSelectedColor)
            return;
        mTextTabSelectedColor = textTabSelectedColor;
        mTxtSelectPaint.setColor(mTextTabSelectedColor);
        invalidate();
    }

    public int getTextTabColor() {
        return mTextTabColor;
    }

    public void setTextTabColor(int textTabColor) {
        if (mTextTabColor == textTabColor)
            return;
        mTextTabColor = textTabColor;
        mTxtPaint.setColor(mTextTabColor);
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        if (mIndicatorColor == indicatorColor)
            return;
        mIndicatorColor = indicatorColor;
        mIndicatorPaint.setColor(mIndicatorColor);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        mIndicatorHeight = indicatorHeight;
        mIndicatorPaint.setStrokeWidth(mIndicatorHeight);
        invalidate();
    }

    public void setTabPaddingLR(int tabPaddingLR) {
        mTabPaddingLeft = mTabPaddingRight = tabPaddingLR;
        // Tab widths depend on side padding, so the list is rebuilt.
        resetTabStrip();
        updateTabStatus();
    }

    public void setIndicatorWidth(int indicatorWidth) {
        mIndicatorWidth = indicatorWidth;
        // Only the drawing is refreshed; the indicator edges change at the next updateTabStatus or
        // scrollToPos.
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        resetTabStrip();
        updateTabStatus();
    }

    public void setOnTabClickListener(OnTabClickListener mTabClickListener) {
        this.mTabClickListener = mTabClickListener;
    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setIndicatorArcDiameter(int indicatorArcDiameter) {
        mIndicatorArcDiameter = indicatorArcDiameter;
        invalidate();
    }

    public void setIndicatorInterpolatorLinear() {
        // Swaps the source of the indicator edge fractions used by scrollToPos.
        mTabIndicationInterpolator = TtsCallback.create(1);
    }

    public void setIndicatorBottomOffset(int indicatorBottomOffset) {
        // Applied to mIndicatorRectF only at the next onMeasure.
        mIndicatorBottomOffset = indicatorBottomOffset;
    }

    public void setMScrollX(int scrollX) {
        // Not clamped here; fixScrollX applies only on drag, fling and page scroll.
        mScrollX = scrollX;
        invalidate();
    }

    public int getMScrollX() {
        return mScrollX;
    }

    public void setTabProvider(TabProvider tabProvider) {
        mTabProvider = tabProvider;
    }

    public String getTabContent(int position) {
        // An out-of-range position yields an empty string instead of a title.
        if (position < 0 || position >= mTabList.size()) return "";
        return mTabList.get(position).txt;
    }

    public void setTextTabStyle(int textTabStyle) {
        mTextTabStyle = textTabStyle;
        mTxtPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabStyle));
        mTxtOffset = getTextOffset(mTxtPaint);
        invalidate();
    }

    public void setTextTabSelectedStyle(int textTabSelectedStyle) {
        mTextTabSelectedStyle = textTabSelectedStyle;
        mTxtSelectPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, mTextTabSelectedStyle));
        mTxtSelectOffset = getTextOffset(mTxtSelectPaint);
        invalidate();
    }

    /** Width of the fade at the right edge (under the search icon); 0 for none. */
    public void setRightTransparentShaderWidth(int width) {
        // Compared before clamping; a negative width is stored as 0.
        if (mRightShaderWidth == width) return;
        mRightShaderWidth = Math.max(width, 0);
        invalidate();
    }

    /** Fades the tabs at an edge the strip can still scroll toward. */
    public void setShowCoverEnabled(boolean enabled) {
        mShowCover = enabled;
        invalidate();
    }

    public void setRedPointProvider(RedPointProvider provider) {
        mRedPointProvider = provider;
        invalidate();
    }

    /** Draws the red points again after the provider's answers changed. */
    public void invalidateRedPoint() {
        invalidate();
    }

    public void setTabPaddingBottom(int tabPaddingBottom) {
        mTabPaddingBottom = tabPaddingBottom;
        // Tab heights include the bottom padding, so the list is rebuilt.
        resetTabStrip();
        updateTabStatus();
    }

    public interface RedPointProvider {
        /**
         * Queried for each tab index on every draw.
         */
        boolean hasRedPoint(int position);
    }

    public interface OnTabClickListener {
        /**
         * Called from performClick with the index of the tapped tab.
         */
        void onTabClick(TabStripView strip, int position);
    }

    public interface TabProvider {
        /**
         * Called once for each page index whenever the tab list is rebuilt.
         */
        String getTitle(int position);
    }

    /**
     * Inner class, so tab sizes read the enclosing view's paints, paddings and measured size at
     * the time the rectangle is made.
     */
    public class Tab {
        public String txt;
        public RectF rect;
        public boolean selected;
        public Drawable mDrawable;

        private Tab() {}

        private float getWidth() {
            if (mShouldExpand) {
                return mTxtPaint.measureText(txt) + mTabPaddingLeft + mTabPaddingRight;
            } else {
                // Equal share of the inner width, e.g. (1080 - 32) / 4 = 262 for four pages.
                return (float) (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mViewPager.getAdapter().getCount();
            }
        }

        private float getHeight() {
            // Tabs start at y = 0, so their centerY is half of the measured height plus both
            // paddings.
            return getMeasuredHeight() + mTabPaddingTop + mTabPaddingBottom;
        }

        private void makeRect(float left) {
            if (rect == null) rect = new RectF();
            // Built at the origin, then moved right to its slot in the row.
            rect.set(0, 0, getWidth(), getHeight());
            rect.offset(left, 0);
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        public void setDrawable(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public String toString() {
            return "Tab{" +
                    "txt='" + txt + '\'' +
                    ", rect=" + rect +
                    '}';
        }
    }
}
