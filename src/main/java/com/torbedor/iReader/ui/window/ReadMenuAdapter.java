/*
 * Maps each reading-menu element to a colour, a drawable or a resource id, choosing between a day
 * and a night value through pick, which reads the night flag from PluginRely on every call.
 * Nothing is cached, so a caller that asks again after the mode changes gets the other variant,
 * while values already applied to views stay as they were. Many getters only forward to a few base
 * getters, so changing a base value changes every element that shares it.
 */
package com.torbedor.iReader.ui.window;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * Colours, drawables and icons of the reading menus, in a day and a night variant chosen by the
 * current night mode.
 */
public class ReadMenuAdapter {

    /**
     * Base colours in ARGB form; the leading 0xFF alpha makes each one opaque, and each day value
     * has a night partner passed with it to pick.
     */
    private static final int DAY_BG = 0xFFF7F7F7;
    private static final int NIGHT_BG = 0xFF1E1E1E;
    private static final int DAY_TEXT = 0xFF222222;
    private static final int NIGHT_TEXT = 0xFF8A8A8A;
    private static final int RED = 0xFFE8554D;
    private static final int NIGHT_RED = 0xFF9E3D38;

    /**
     * Read anew on each call rather than stored, so every result follows the mode in effect at
     * that moment.
     */
    private static boolean night() {
        return PluginRely.getEnableNight();
    }

    /**
     * Day value first, night second; for example pick(DAY_BG, NIGHT_BG) gives NIGHT_BG while night
     * mode is on and DAY_BG otherwise.
     */
    private static int pick(int day, int night) {
        return night() ? night : day;
    }

    /**
     * Builds a new drawable on each call, so no two views share one instance; the radius is in dp
     * and is turned into pixels by Util.dipToPixel2, and 0 gives square corners.
     */
    private static GradientDrawable roundRect(int color, int radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(Util.dipToPixel2(radiusDp));
        return d;
    }

    // ---- colours ----

    public static int getMenuBackgroundColor() {
        // The base background: the top bar, bottom menu and navigation bar getters below all
        // return this value.
        return pick(DAY_BG, NIGHT_BG);
    }

    public static int getTopToolBarBgColor() {
        return getMenuBackgroundColor();
    }

    public static int getBottomMenuLayoutBgColor() {
        return getMenuBackgroundColor();
    }

    public static int getNavigationBarColor() {
        return getMenuBackgroundColor();
    }

    /**
     * The title bar and the jump area dividers share this pair.
     */
    public static int getTitleBarDividerColor() {
        return pick(0xFFE5E5E5, 0xFF2C2C2C);
    }

    public static int getReadJumpDividerBgColor() {
        return getTitleBarDividerColor();
    }

    public static int getMenuTextColor() {
        return pick(DAY_TEXT, NIGHT_TEXT);
    }

    public static int getReadMenuTextColor() {
        return getMenuTextColor();
    }

    /** Secondary text (#333 by day). */
    public static int getReadMenuText333Color() {
        return pick(0xFF333333, 0xFF6B6B6B);
    }

    /**
     * Highlight colour shared by selected turn-type text, the auto-scroll type and the seek bar
     * progress; the TTS point makes its own pick from the same two values.
     */
    public static int getReadMenuTextRedColor() {
        return pick(RED, NIGHT_RED);
    }

    public static int getReadMenuTurnTypeSelectedTextColor() {
        return getReadMenuTextRedColor();
    }

    public static int getReadMenuTurnTypeUnSelectedTextColor() {
        return getMenuTextColor();
    }

    public static int getAutoScrollTypeColor() {
        return getReadMenuTextRedColor();
    }

    public static int getTTSRedPointColor() {
        return pick(RED, NIGHT_RED);
    }

    /**
     * Muted pair for the added-to-shelf state, alongside getHadAddShelfRes.
     */
    public static int getHadAddShelfColor() {
        return pick(0xFF999999, 0xFF555555);
    }

    // ---- drawables made in code ----

    public static Drawable getReadMenuBgDrawable() {
        return roundRect(pick(0xFFDDDDDD, 0xFF333333), 2);
    }

    public static Drawable getReadMenuSeekBarProgressDrawable() {
        return roundRect(getReadMenuTextRedColor(), 2);
    }

    /**
     * An 18 dp oval thumb with a 1 dp outline; setSize gives the drawable an intrinsic width and
     * height, which a GradientDrawable otherwise lacks.
     */
    public static Drawable getReadMenuSeekBarThumbDrawable() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(pick(Color.WHITE, 0xFF8A8A8A));
        // The outline uses the same day and night pair as getReadMenuBgDrawable.
        d.setStroke(Util.dipToPixel2(1), pick(0xFFDDDDDD, 0xFF333333));
        int size = Util.dipToPixel2(18);
        d.setSize(size, size);
        return d;
    }

    /**
     * Radius 0 gives a flat fill in the menu background colour, built new on each call.
     */
    public static Drawable getAutoScrollBgRes() {
        return roundRect(getMenuBackgroundColor(), 0);
    }

    public static Drawable getAdjustStyleBgRes() {
        return roundRect(getMenuBackgroundColor(), 0);
    }

    // ---- resources (icons have one variant; backgrounds follow night mode) ----

    public static int getWindowReadMenuBgRes() {
        // These are colour resource ids, not colour values; the caller resolves them against its
        // resources.
        return pick(R.color.read_menu_bg, R.color.read_menu_bg_night);
    }

    public static int getReadMenuProgressBgRes() {
        return getWindowReadMenuBgRes();
    }

    public static int getTTSWindowBgRes() {
        return getWindowReadMenuBgRes();
    }

    /**
     * From here on the ids are fixed whatever the mode; getHadAddShelfRes is the one getter below
     * that picks by night mode.
     */
    public static int getAutoScrollQuitRes() {
        return R.drawable.icon_read_menu_quit_autoread;
    }

    public static int getJumpRemindLayoutBgRes() {
        return R.drawable.read_menu_jump_remind_bg;
    }

    public static int getAutoScrollBtnBgRes() {
        return R.drawable.read_menu_btn_bg;
    }

    public static int getReadMenuTurnTypeRes() {
        return getAutoScrollBtnBgRes();
    }

    public static int getAdjustRowSelectRes() {
        return getAutoScrollBtnBgRes();
    }

    public static int getReadMenuTTSClockRes() {
        return R.drawable.ic_tts_timing;
    }

    public static int getTtsImgRes() {
        return R.drawable.ic_tts_enter;
    }

    public static int getReadMenuReduceFontRes() {
        return R.drawable.icon_read_menu_reduce_font;
    }

    public static int getReadMenuAddFontRes() {
        return R.drawable.icon_read_menu_add_font;
    }

    public static int getReadMenuMoreRes() {
        return R.drawable.ic_read_detail_arrow;
    }

    /**
     * VIP and non-VIP icons come in pairs; the caller chooses which getter of a pair to call.
     */
    public static int getReadMenuIconVipRes() {
        return R.drawable.icon_read_menu_vip;
    }

    public static int getReadMenuIconUnVipRes() {
        return R.drawable.icon_read_menu_unvip;
    }

    public static int getReadMenuAutoPageVipRes() {
        return R.drawable.menu_aoto_read_icon_vip;
    }

    public static int getReadMenuAutoPageUnVipRes() {
        return R.drawable.menu_auto_read_icon;
    }

    public static int getReadMenuVerticalVipRes() {
        return R.drawable.menu_screen_vertical_vip;
    }

    public static int getReadMenuVerticalUnVipRes() {
        return R.drawable.menu_screen_vertical;
    }

    public static int getReadMenuHoriVipRes() {
        return R.drawable.menu_screen_horizontal_vip;
    }

    public static int getReadMenuHoriUnVipRes() {
        return R.drawable.menu_screen_horizontal;
    }

    public static int getCacheDefaultImgRes() {
        return R.drawable.menu_cache_icon;
    }

    public static int getCacheCompleteImgRes() {
        return R.drawable.menu_cache_complete_icon;
    }

    public static int getResetBtnNotClickImgRes() {
        return R.drawable.icon_read_menu_seek_back;
    }

    public static int getHadAddShelfRes() {
        return pick(R.drawable.menu_add_to_bookshelf_normal, R.drawable.menu_add_to_bookshelf_night);
    }

    public static int getPercentIdeaDrawableResId() {
        return R.drawable.menu_idea_icon;
    }

    public static int getAdjustStyleBackIconRes() {
        return R.drawable.icon_adjust_style_back;
    }

    public static int getCompressedRes() {
        return R.drawable.icon_style_compressed;
    }

    public static int getNormalRes() {
        return R.drawable.icon_style_normal;
    }

    public static int getLooseRes() {
        return R.drawable.icon_style_loose;
    }
}
