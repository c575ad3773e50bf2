/*
 * Base for reading-menu pop-up windows: it inflates a layout with a title bar and a bottom bar,
 * lets subclasses add views to either bar, and animates the bottom bar in and out. The animing
 * flag blocks a second enter or close animation while one is running. The enter animation clears
 * the flag when it ends, while the close animation hands its end to mAnimationListener. init must
 * run before any add or background method, because those use the two bars it looks up.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public abstract class WindowBase extends AbsWindow {
    protected LinearLayout mTitleBarLayout;
    protected LinearLayout mButtomLayout;
    protected ViewGroup mLayout;

    /**
     * Set when an enter or close animation starts; only the enter animation's end listener clears
     * it here.
     */
    public boolean animing = false;
    /**
     * Zero until setButtomBackground is called; while it is zero, both addBottomBackground methods
     * paint the default menu color.
     */
    private int buttomBackgroundRes;
    /**
     * Both views are created on the first resetTitleBarShadowView call and reused afterwards.
     */
    private View titleBarDivider;
    private FrameLayout shadowLayout;

    public WindowBase(Context context) {
        super(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void addBottomBackground() {
        if (buttomBackgroundRes == 0) {
            mButtomLayout.setBackgroundColor(APP.getResources().getColor(R.color.read_menu_bg));
        }
    }

    protected void addBottomBackground(View view) {
        if (buttomBackgroundRes == 0) {
            view.setBackgroundColor(APP.getResources().getColor(R.color.read_menu_bg));
        }
    }

    /**
     * An index of -1 appends the view after the existing children.
     */
    public void addButtom(View v) {
        addButtom(v, -1);

    }

    public void addButtom(View v, int index) {
        mButtomLayout.setVisibility(View.VISIBLE);
        mButtomLayout.addView(v, index);
    }

    /**
     * Replaces any previous title content and shows the bar.
     */
    public void addTitleBar(View v) {
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mTitleBarLayout.removeAllViews();
        mTitleBarLayout.addView(v);
    }

    public void addTitleBar(View v, LinearLayout.LayoutParams params) {
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mTitleBarLayout.removeAllViews();
        mTitleBarLayout.addView(v, params);
        if (isNeedShadow()) {
            resetTitleBarShadowView();
        }
    }

    /**
     * Subclasses return false to skip the divider strip when a title view is added with layout
     * params.
     */
    protected boolean isNeedShadow() {
        return true;
    }

    /**
     * 顶部添加提示语
     *
     * @param v
     */
    public void addTopTips(View v) {
        if (v == null) {
            return;
        }
        if (mTitleBarLayout == null) {
            return;
        }

        // Positions the tip below the title bar with a 20 dp top margin and 35 dp side margins,
        // converted to pixels by Util.dipToPixel2.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.BELOW, R.id.window_title_bar);
        rl.topMargin = Util.dipToPixel2(20);
        rl.leftMargin = Util.dipToPixel2(35);
        rl.rightMargin = Util.dipToPixel2(35);

        mTitleBarLayout.addView(v, rl);
    }

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    public View getTopView() {
        return mTitleBarLayout;
    }

    /**
     * setWillNotDraw(false) lets this view's own drawing run; addBottomBackground comes after
     * super.build so subclasses that override it can skip the default color.
     */
    @Override
    public void build(int height) {
        setWillNotDraw(false);
        super.build(height);
        addBottomBackground();
    }

    /**
     * Returns false only for touches strictly between the title bar's bottom (0 when it is not
     * visible) and the top of the bottom bar's content; every other point counts as inside.
     * Example: with a 120 px title and a bottom bar at 1500 with 20 padding, y 800 is outside,
     * while y 100 and y 1530 are inside.
     */
    @Override
    protected boolean contains(float x, float y) {
        int top = 0;
        if (mTitleBarLayout.getVisibility() == View.VISIBLE) {
            top = mTitleBarLayout.getMeasuredHeight();
        }
        int buttom = mButtomLayout.getTop() + mButtomLayout.getPaddingTop();
        if (y > top && y < buttom) {
            return false;
        }
        return true;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Inflating with attachToRoot true adds the layout as a child of this view; subclasses
        // choose the layout through layoutId, and it must contain both bar ids.
        mLayout = (ViewGroup) mInflater.inflate(layoutId(), this, true);
        mTitleBarLayout = (LinearLayout) findViewById(R.id.window_title_bar);
        mButtomLayout = (LinearLayout) findViewById(R.id.window_buttom_bar);
    }

    /**
     * Ignored while another animation runs. Only the bottom bar animates, and animing is not
     * cleared here; its end goes to mAnimationListener.
     */
    @Override
    public void onCloseAnimation() {
        if (animing) {
            return;
        }
        animing = true;
        Animation buttomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_exit);
        onCloseButtomAnimation(buttomAnim);
    }

    protected void onCloseButtomAnimation(Animation anim) {
        anim.setAnimationListener(mAnimationListener);
        mButtomLayout.startAnimation(anim);
    }

    protected void onCloseTitleAnimation(Animation anim) {
        mTitleBarLayout.startAnimation(anim);
    }

    @Override
    public void onEnterAnimation() {
        if (animing) {
            return;
        }
        animing = true;
        Animation buttomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_enter);
        buttomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animing = false;
            }
        });
        onStartButtomAnimation(buttomAnim);
    }

    protected void onStartButtomAnimation(Animation anim) {
        mButtomLayout.startAnimation(anim);
    }

    protected void onStartTitleAnimation(Animation anim) {
        mTitleBarLayout.startAnimation(anim);
    }

    public int layoutId() {
        return R.layout.window_base;
    }

    /**
     * A non-zero resource also stops addBottomBackground from later painting the default color
     * over it.
     */
    public void setButtomBackground(int resId) {
        buttomBackgroundRes = resId;
        mButtomLayout.setBackgroundResource(buttomBackgroundRes);
    }

    public void setTitleBarBackground(int resId) {
        mTitleBarLayout.setBackgroundResource(resId);
    }

    /**
     * The first call builds a 1 dp strip, a FrameLayout filled with the menu background color that
     * holds a full-width divider view, and appends it to the title bar. Every call then recolors
     * both views from ReadMenuAdapter, so calling it again updates the colors.
     */
    public void resetTitleBarShadowView() {
        if (shadowLayout == null) {
            FrameLayout titleBarBgContainer = new FrameLayout(getContext());
            int bgColor = ReadMenuAdapter.getMenuBackgroundColor();
            titleBarBgContainer.setBackgroundColor(bgColor);
            View titleDivider = new View(getContext());
            titleDivider.setBackgroundColor(ReadMenuAdapter.getTitleBarDividerColor());
            titleBarBgContainer.addView(titleDivider, FrameLayout.LayoutParams .MATCH_PARENT,
                    Util.dipToPixel2(1));
            LinearLayout.LayoutParams titleDividerParams = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(1));
            mTitleBarLayout.addView(titleBarBgContainer, titleDividerParams);

            shadowLayout = titleBarBgContainer;
            titleBarDivider = titleDivider;
        }

        shadowLayout.setBackgroundColor(ReadMenuAdapter.getMenuBackgroundColor());
        titleBarDivider.setBackgroundColor(ReadMenuAdapter.getTitleBarDividerColor());
    }
}
