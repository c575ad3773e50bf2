/*
 * Extends the AppCompat toolbar with its own centred single-line title view, a cover rectangle
 * painted over the status-bar area, and theme-driven recolouring. The title setters route text and
 * colour to titleView, whose width is recomputed on each setTitle from whether the menu has
 * visible items. setImmersive and setShowTitle change the bar's layout height and top padding and
 * store statusBarHeight, which dispatchDraw uses as the cover height. onThemeChanged resets the
 * cover colour, tints the navigation icon, menu icons and TextView or ITitlebarMenu children
 * through setColorFilter, and restores either the custom or the theme background.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

import nightmode.NightModeHelper;

public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    /**
     * Set by setImmersive; the cover is drawn only while this is true.
     */
    public boolean           immersive;
    /**
     * Pixels reserved at the top for the status bar: the status bar height when immersive,
     * otherwise 0. It is also the cover rectangle's height.
     */
    public int               statusBarHeight;
    /**
     * Paints the status-bar cover rather than a line. Its colour comes from NightModeHelper at
     * creation and on theme change, or from setCoverColor.
     */
    public Paint             dividerPaint;
    /**
     * Draws the cover even when NightModeHelper reports that no cover is needed.
     */
    public boolean           forceDivider;
    public TextView          titleView;
    public LayoutParams      titleLayoutParams;
    public Drawable          toolBarBgDrawable;
    /**
     * Once setToolBarBgDrawable sets this, theme changes keep toolBarBgDrawable instead of the
     * theme title bar background.
     */
    public boolean           customBackground;
    public Drawable          savedNavigationIcon;
    public boolean           dividerEnabled = true;

    public ZYToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initTitleView() {
        titleView = new TextView(getContext());
        ColorStateList colorStateList = getResources().getColorStateList(R.color.color_text);
        titleView.setTextColor(colorStateList);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title is 18dp and does not scale with the user's font size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Layout params are set before addView, so the title is added centred with the width that
        // matches the menu state.
        updateTitleLayout();
        addView(titleView);
    }

    private void init(Context context, AttributeSet attrs) {
        dividerPaint = new Paint();
        dividerPaint.setColor(NightModeHelper.getStatusCoverColor());
        // setTitle creates the title view on demand. This branch therefore builds one only when no
        // earlier setTitle call has done so, which avoids a second title view.
        if (titleView == null) {
            initTitleView();
        }
    }

    private boolean hasVisibleMenuItems() {
        return getMenu().hasVisibleItems();
    }

    private void updateTitleLayout() {
        if (titleLayoutParams == null) {
            titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;
        }
        // The width is recomputed on every call because menu items can appear or disappear between
        // titles.
        if (hasVisibleMenuItems()) {
            titleLayoutParams.width = LayoutParams.MATCH_PARENT;
        } else {
            titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
        }
        // 重新设置，令宽度生效
        titleView.setLayoutParams(titleLayoutParams);
    }

    public void addCenterView(View child) {
        int titleBarHeight = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        androidx.appcompat.app.ActionBar.LayoutParams lp = new LayoutParams(Util.dipToPixel(getContext(), 200), titleBarHeight);
        lp.gravity = Gravity.CENTER;
        child.setLayoutParams(lp);
        addView(child, lp);
    }

    public void addRightView(View child) {
        // Right views are square, one title bar height on each side.
        int dimension = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        androidx.appcompat.app.ActionBar.LayoutParams lp = new LayoutParams(dimension, dimension);
        lp.gravity = Gravity.RIGHT;
        child.setLayoutParams(lp);
        addView(child, lp);
    }

    /** The "now playing" badge, at the right end of the bar. */
    public void addPlayTrendsView(View playTrendsView) {
        addRightView(playTrendsView);
    }

    /**
     * 和{@link #addView(View, android.view.ViewGroup.LayoutParams )}的区别是setLayoutParams和addView顺序不一样
     */
    public void addViewWithParams(View child, LayoutParams lp) {
        child.setLayoutParams(lp);
        addView(child, lp);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The cover is drawn after the children so it sits on top of them. It is drawn only when
        // the divider is enabled, the bar is immersive, and either night mode asks for a cover or
        // forceDivider is set.
        super.dispatchDraw(canvas);
        if (dividerEnabled && immersive && (NightModeHelper.needStatusCover() || forceDivider)) {
            // 沉浸式状态栏时，在状态栏区域绘制遮罩色
            canvas.drawRect(0, 0, getRight(), statusBarHeight, dividerPaint);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // This can run before init has created the title view, so it creates the view here when
        // missing.
        if (titleView == null) {
            initTitleView();
        }
        updateTitleLayout();
        titleView.setText(title);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Unlike the CharSequence overload, this assumes titleView already exists, which init
        // guarantees once construction ends.
        updateTitleLayout();
        titleView.setText(getResources().getText(resId));
    }

    public void setShowTitle(boolean isShow) {
        // Hiding collapses the bar to just the status bar area (0 px when not immersive) with
        // matching top padding. Passing true changes nothing, so the earlier height is not
        // restored here.
        if (!isShow) {
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            statusBarHeight = immersive ? Util.getStatusBarHeight() : 0;
            lp.height = statusBarHeight;
            setPadding(0, lp.height, 0, 0);
        }
    }

    public void setTitleBold(boolean isBold) {
        if (titleView != null) {
            TextPaint tp = titleView.getPaint();
            tp.setFakeBoldText(isBold);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        super.setTitleTextAppearance(context, resId);
        // Guarded because titleView may not exist yet while the toolbar is still being
        // constructed.
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        if (titleView != null)
            titleView.setTextColor(color);
    }

    public void setDividerEnabled(boolean enabled) {
        // Invalidates so the cover appears or disappears on the next frame.
        this.dividerEnabled = enabled;
        invalidate();
    }

    public void setForceDivider(boolean forceDivider) {
        // Unlike setDividerEnabled, this does not invalidate, so the change shows at the next
        // redraw.
        this.forceDivider = forceDivider;
    }

    @Override
    public Drawable getNavigationIcon() {
        return super.getNavigationIcon();
    }

    @Override
    public void onThemeChanged(boolean isDarkTheme) {
        // update divider color
        dividerPaint.setColor(NightModeHelper.getStatusCoverColor());
        // update title & menu item color
        setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_title_color));
        // update background
        setBackgroundDrawable(customBackground ? toolBarBgDrawable : ThemeUtil.getTitleBarBackground());
        // Redraws so dispatchDraw paints the cover in its new colour.
        invalidate();
    }

    public void setColorFilter(@ColorInt int color) {
        //nav icon
        savedNavigationIcon = getNavigationIcon();
        if (savedNavigationIcon != null) {
            // mutate gives this icon its own drawable state, so the tint does not spread to other
            // users of the same drawable resource.
            savedNavigationIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        //title
        setTitleTextColor(color);
        //menu
        Menu menu = getMenu();
        if (menu != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                MenuItem item = getMenu().getItem(i);
                Drawable ic;
                if ((ic = item.getIcon()) != null) {
                    ic.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        //需在校配置menu后，做自定义view的颜色修改
        int count = getChildCount();
        // Each TextView child, including titleView, gets the plain colour. ITitlebarMenu children
        // apply it themselves, and other views are left unchanged.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v == null)
                continue;
            // 自定义title
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ITitlebarMenu) {
                ((ITitlebarMenu) v).setColorFilter(color);
            }
        }
    }

    /** Shows or hides the centred title. */
    public void enableTitle(boolean enabled) {
        if (titleView != null) {
            titleView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides everything in the bar (title, navigation, menu); the bar keeps its space. */
    public void showContent(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The status bar cover is drawn with the divider paint, so it follows the divider switch. */
    public void setCoverEnabled(boolean enabled) {
        setDividerEnabled(enabled);
    }

    public void setCoverColor(int color) {
        // Takes effect at the next draw and lasts only until onThemeChanged resets the colour from
        // NightModeHelper.
        dividerPaint.setColor(color);
    }

    public void setImmersive(boolean immersive) {
        // Returning early when nothing changes keeps the status bar height from being added to the
        // layout height twice.
        if (this.immersive == immersive) {
            return;
        }
        this.immersive = immersive;
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // 透明状态栏时，Toolbar高度加上StatusBar高度，并设置顶部padding，使内容保持在StatusBar下面
        statusBarHeight = this.immersive ? Util.getStatusBarHeight() : 0;
        // Example: a 56 px bar with a 24 px status bar becomes 80 px tall with 24 px of top
        // padding. The layout params must already exist.
        lp.height += statusBarHeight;
        setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * 自定义toolbar渐变或纯色背景
     */
    public void setToolBarBgDrawable(Drawable bgDrawable) {
        this.toolBarBgDrawable = bgDrawable;
        // Setting customBackground makes the choice below, and every later onThemeChanged, use
        // bgDrawable.
        this.customBackground = true;
        setBackgroundDrawable(customBackground ? this.toolBarBgDrawable : ThemeUtil.getTitleBarBackground());
    }
}
