/*
 * Builds a panel of colour swatches and two action buttons for the user theme and keeps the swatch
 * marks in line with the current render config. build creates the rows through newColorRow, which
 * fills mFontViews and mBgViews, then calls resetCurrentTheme to mark the colours in use. A swatch
 * tap asks the listener and moves the mark only when onItemClick returns true; restore hands
 * position 4 to the listener and then re-reads the config. setWindowInfo has to run before build
 * for its width to size the swatches.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeItem;

/**
 * The custom background window of the user theme (theme_user): a row of font colours (position 1,
 * the view's tag is the Integer colour), a row of background colours (position 2, same tag), a
 * picture background (position 3) and "restore" (position 4). Picks go to the
 * OnViewClickListener, which applies them through ConfigChanger.
 */
public class WindowCustomBackgroundTheme extends WindowBase {

    /** The theme this window edits. */
    public static final String THEME_USER = "theme_user";

    /**
     * Each value is both a swatch fill and, boxed, that swatch's tag, which markSelected compares
     * with the config; all carry full alpha.
     */
    private static final int[] FONT_COLORS = {0xFF333333, 0xFF000000, 0xFF5A4A3A, 0xFF3D5A3D, 0xFF2F4A66, 0xFF999999};
    private static final int[] BG_COLORS = {0xFFF5F1E8, 0xFFFFFFFF, 0xFFCCE8CF, 0xFFF6E1E1, 0xFFDCE7F1, 0xFF1A1A1A};

    /**
     * Click on an entry. onItemClick gets the colour picks (1 font, 2 background; isSetBG when a
     * background is set) and returns whether it was taken; onViewClick gets 3 and 4.
     */
    public interface OnViewClickListener {
        void onViewClick(View view, int position, ThemeItem item, boolean isSetBG);

        boolean onItemClick(View view, int position, ThemeItem item, boolean isSetBG);
    }

    /**
     * May be null; each click path checks it before calling.
     */
    private OnViewClickListener mListener;
    /** The book is one of the app's own (built-in) books. */
    private boolean mIsAssetBook;
    /**
     * Width used to size swatches; while it is 0, newColorRow falls back to the display metrics.
     */
    private int mDisplayWidth;
    /**
     * Filled by newColorRow, one TextView per colour in array order, and read by markSelected.
     */
    private final List<TextView> mFontViews = new ArrayList<>();
    private final List<TextView> mBgViews = new ArrayList<>();

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
    }

    public void setIsAssetBook(boolean isAssetBook) {
        mIsAssetBook = isAssetBook;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void setWindowInfo(boolean portrait, boolean immersive, int displayWidth, int pageIndex) {
        mIsScreenPortrait = portrait;
        isImmersive = immersive;
        mDisplayWidth = displayWidth;
    }

    /** The theme picks of this window are made under. */
    public ThemeItem getCustomSummary() {
        // A new ThemeItem on each call, always under THEME_USER; each of the four click paths
        // passes one.
        return new ThemeItem(THEME_USER);
    }

    /** Marks the font and background colours now in use (after a picture was picked elsewhere). */
    public void resetCurrentTheme() {
        // Reads the config through a new ConfigChanger, so the marks follow what is in effect now
        // rather than anything this window remembers.
        RenderConfig config = new ConfigChanger().getRenderConfig();
        markSelected(mFontViews, config.getFontColor());
        // When the background is a picture, 0 is passed; no tag equals 0 because each colour has
        // full alpha, so no background swatch is marked.
        markSelected(mBgViews, config.isUseBgImgPath2() ? 0 : config.getBgColor());
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        Context context = getContext();
        int textColor = ReadMenuAdapter.getMenuTextColor();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(ReadMenuAdapter.getMenuBackgroundColor());
        int pad = Util.dipToPixel2(context, 16);
        // Vertical padding is half the side padding: 16 dp at the sides, 8 dp above and below.
        panel.setPadding(pad, pad / 2, pad, pad / 2);

        panel.addView(newText(context, "字体颜色", textColor));
        // Position 1 fills mFontViews; the background row below uses position 2 and mBgViews.
        panel.addView(newColorRow(context, FONT_COLORS, 1, mFontViews));
        panel.addView(newText(context, "背景颜色", textColor));
        panel.addView(newColorRow(context, BG_COLORS, 2, mBgViews));

        LinearLayout actions = new LinearLayout(context);
        TextView picture = newText(context, "自定义背景图", textColor);
        picture.setGravity(Gravity.CENTER);
        picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Position 3 with isSetBG true; the marks stay as they are here, and
                    // resetCurrentTheme can be called once the picture is in place.
                    mListener.onViewClick(v, 3, getCustomSummary(), true);
                }
            }
        });
        TextView restore = newText(context, "恢复", textColor);
        restore.setGravity(Gravity.CENTER);
        restore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewClick(v, 4, getCustomSummary(), false);
                }
                // Runs after the listener so the marks match the config it restored.
                resetCurrentTheme();
            }
        });
        actions.addView(picture, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actions.addView(restore, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(actions);
        addButtom(panel);
        // Last, once both swatch lists are filled, so the first marks land on the new views.
        resetCurrentTheme();
    }

    private LinearLayout newColorRow(Context context, int[] colors, final int position, final List<TextView> views) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Cleared first so a rebuild does not keep swatches from an earlier build.
        views.clear();
        int width = mDisplayWidth > 0 ? mDisplayWidth : getResources().getDisplayMetrics().widthPixels;
        // The side is the smaller of 36 dp and width / (colours + 2); with 6 colours and a 1080 px
        // width the cap is 1080 / 8 = 135 px, so 36 dp is used whenever it converts to less.
        int size = Math.min(Util.dipToPixel2(context, 36), width / (colors.length + 2));
        for (int color : colors) {
            TextView view = new TextView(context);
            view.setTag(color);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(color);
            view.setBackground(bg);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener decides: only a true result from onItemClick moves the mark,
                    // and isSetBG is true only for the background row.
                    if (mListener != null && mListener.onItemClick(v, position, getCustomSummary(), position == 2)) {
                        // Marks only within this row's list, so a font pick leaves the background
                        // marks alone.
                        markSelected(views, (Integer) v.getTag());
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 2;
            row.addView(view, params);
            views.add(view);
        }
        int pad = Util.dipToPixel2(context, 6);
        row.setPadding(0, pad, 0, pad);
        return row;
    }

    private void markSelected(List<TextView> views, int color) {
        for (TextView view : views) {
            // The tag unboxes to an int, so this compares colour values rather than objects; the
            // cast of the background below holds because newColorRow gives every swatch a
            // GradientDrawable.
            boolean selected = ((Integer) view.getTag()) == color;
            view.setSelected(selected);
            ((GradientDrawable) view.getBackground()).setStroke(Util.dipToPixel2(getContext(), selected ? 3 : 1),
                    selected ? ReadMenuAdapter.getReadMenuTextRedColor() : ReadMenuAdapter.getTitleBarDividerColor());
        }
    }

    /**
     * Label with 6 dp vertical padding; static, so it touches no window state.
     */
    private static TextView newText(Context context, String text, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        int pad = Util.dipToPixel2(context, 6);
        view.setPadding(0, pad, 0, pad);
        return view;
    }
}
