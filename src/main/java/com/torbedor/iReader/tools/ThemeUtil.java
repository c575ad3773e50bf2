/*
 * Resolves themed backgrounds and colors through the ThemeManager singleton. Window, content and
 * title-bar backgrounds share one theme flag: when it is set, all three return a gradient built
 * from the same three window gradient colors, and otherwise each returns its own theme drawable.
 * It also reads colors from a Context's theme attributes and builds a two-state checkbox tint from
 * them.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

import cn.jy.ad.sdk.R;

import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.GradientBackgroundDrawable;

public class ThemeUtil {

    public static int RES_ID_AD_LANDING_PAGE_FINGER = 1;

    /**
     * 设置 view 的背景为当前主题的背景
     *
     * @param view 需要换肤的 view
     */
    public static void setViewBackground(View view) {
        // A null view is ignored, so callers can pass a view that is not yet inflated.
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(getThemeBackground());
    }

    /**
     * 获取当前的窗口背景，可以用于 window 背景的设置，渐变背景优先
     */
    public static Drawable getThemeBackground() {
        // The gradient flag takes precedence: when it is set, the theme_window_background drawable
        // is never consulted.
        boolean isGradientWindowBg = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_window_background_gradient);
        if (isGradientWindowBg) {
            int startColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_start_color);
            int centerColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_center_color);
            int endColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_end_color);
            // Each call builds a new GradientBackgroundDrawable, so views that call this do not
            // share one gradient instance.
            return new GradientBackgroundDrawable(startColor, centerColor, endColor);
        } else {
            return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_window_background);
        }
    }

    /**
     * 区别于窗口背景，content 的背景可能和 window 的背景不一样
     */
    public static Drawable getContentBackground() {
        // Uses the window's gradient flag and colors, so a content area differs from the window
        // only when the theme has no gradient and theme_content_background differs.
        boolean isGradientWindowBg = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_window_background_gradient);
        if (isGradientWindowBg) {
            int startColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_start_color);
            int centerColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_center_color);
            int endColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_end_color);
            return new GradientBackgroundDrawable(startColor, centerColor, endColor);
        } else {
            return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_content_background);
        }
    }

    /**
     * 区别于窗口背景，titlebar 的背景可能和 window 的背景不一样
     */
    public static Drawable getTitleBarBackground() {
        // Both branches match getThemeBackground exactly, so the title bar currently always gets
        // the window background.
        boolean isGradientWindowBg = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_window_background_gradient);
        if (isGradientWindowBg) {
            int startColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_start_color);
            int centerColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_center_color);
            int endColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_end_color);
            return new GradientBackgroundDrawable(startColor, centerColor, endColor);
        } else {
            return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_window_background);
        }
    }

    /**
     * 区别于窗口背景，statusbar 的背景可能和 window 的背景不一样
     */
    public static Drawable getStatusBarBackground() {
        // Read directly from the theme, with no gradient check, unlike the three backgrounds
        // above.
        return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_statusbar_background);
    }

    /**
     * @return true:需要在状态栏底色上盖一个遮罩
     */
    public static boolean needAddStatusCover() {
        return ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_need_add_statuscover);
    }

    /** 获取主题中的按钮背景 */
    public static Drawable getThemeButtonBackground() {
       return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.button_click_bg_1);
    }

    /**
     * 读取attr指定的color
     */
    @ColorInt
    public static int getThemeAttrColor(Context context, @AttrRes int attr) {
        // A null attribute set makes obtainStyledAttributes resolve attr from the context's theme
        // only, and the returned array has a single slot at index 0.
        TypedArray ta = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            // Returns 0, a fully transparent color, when the theme does not define attr.
            return ta.getColor(0, 0);
        } finally {
            // The finally block recycles the TypedArray even if getColor throws, because it must
            // be returned to the system after use.
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    /**
     * 创建CheckBox ColorStateList 未选中时恢复默认色(对勾边框) 选中时恢复主题色(对勾背景)
     */
    public static ColorStateList createCheckboxColorStateList(Activity activity) {
        // A negated state attribute means "state absent", so the first pair matches unchecked
        // boxes and tints them with the theme's colorControlNormal. The second matches checked
        // boxes and uses ThemeManager's theme_color_font. The two state sets exclude each other,
        // so their order does not change which color applies.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}},
                new int[]{
                        ThemeUtil.getThemeAttrColor(activity, R.attr.colorControlNormal),
                        ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_color_font)});
    }
}
