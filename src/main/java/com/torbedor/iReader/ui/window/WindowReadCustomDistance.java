package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.Util;

import style.ReadLayout;
import style.ReadStyle;
import style.ReadStyleSummary;

/**
 * The custom spacing window: four bars for paragraph and line spacing (tenths of the font height)
 * and top/bottom and left/right margins (hundredths of an inch), and a reset button. Bar moves go
 * to the seek listener, which applies them through ConfigChanger; reset runs the reset listener
 * and then shows the values of the summary's style again.
 */
public class WindowReadCustomDistance extends WindowBase {

    public Line_SeekBar mDuanLine_SeekBar;
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mUDLine_SeekBar;
    public Line_SeekBar mLRLine_SeekBar;

    private ReadStyleSummary mCustomSummary;
    private ListenerSeek mListenerSeek;
    private Runnable mOnResetListener;
    /** Bar moves are passed on only once all four bars hold their values. */
    private boolean mInited;

    public WindowReadCustomDistance(Context context) {
        super(context);
        Context ctx = getContext();
        mDuanLine_SeekBar = new Line_SeekBar(ctx);
        mLineLine_SeekBar = new Line_SeekBar(ctx);
        mUDLine_SeekBar = new Line_SeekBar(ctx);
        mLRLine_SeekBar = new Line_SeekBar(ctx);
        ListenerSeek forward = new ListenerSeek() {
            @Override
            public void adjust(View v, int value, int max) {
                if (mInited && mListenerSeek != null) {
                    mListenerSeek.adjust(v, value, max);
                }
            }

            @Override
            public void onSeek(View v, int value, int max) {
                if (mInited && mListenerSeek != null) {
                    mListenerSeek.onSeek(v, value, max);
                }
            }
        };
        mDuanLine_SeekBar.setListenerSeek(forward);
        mLineLine_SeekBar.setListenerSeek(forward);
        mUDLine_SeekBar.setListenerSeek(forward);
        mLRLine_SeekBar.setListenerSeek(forward);
    }

    public void setCustomSummary(ReadStyleSummary summary) {
        mCustomSummary = summary;
    }

    public ReadStyleSummary getCustomSummary() {
        return mCustomSummary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setOnResetListener(Runnable listener) {
        mOnResetListener = listener;
    }

    public void setInited(boolean inited) {
        mInited = inited;
    }

    public void setDuanDistance(int def, int min, int step, int value) {
        initBar(mDuanLine_SeekBar, def, min, value);
    }

    public void setLineDistance(int def, int min, int step, int value) {
        initBar(mLineLine_SeekBar, def, min, value);
    }

    public void setUDDistance(int def, int min, int step, int value) {
        initBar(mUDLine_SeekBar, def, min, value);
    }

    public void setLRDistance(int def, int min, int step, int value) {
        initBar(mLRLine_SeekBar, def, min, value);
    }

    /** The bar runs from min to twice the default mark (further when the value is past it). */
    private static void initBar(Line_SeekBar bar, int def, int min, int value) {
        bar.init(Math.max(def * 2, value), min, value, null, null, false);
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
        panel.setPadding(pad, pad / 2, pad, pad / 2);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = newText(context, "自定义间距", textColor);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView reset = newText(context, "恢复", textColor);
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnResetListener != null) {
                    mOnResetListener.run();
                }
                showStyleValues();
            }
        });
        titleRow.addView(reset);
        panel.addView(titleRow);

        addBarRow(panel, "段距", mDuanLine_SeekBar, textColor);
        addBarRow(panel, "行距", mLineLine_SeekBar, textColor);
        addBarRow(panel, "上下", mUDLine_SeekBar, textColor);
        addBarRow(panel, "左右", mLRLine_SeekBar, textColor);
        addButtom(panel);
    }

    /** After a reset: the values of the summary's style and of its layout. */
    private void showStyleValues() {
        if (mCustomSummary == null) {
            return;
        }
        ReadStyle style = ReadStyle.fromId(mCustomSummary.styleId);
        ReadLayout layout = ReadLayout.fromId(mCustomSummary.styleId, 0);
        mDuanLine_SeekBar.setValue((int) Math.rint(style.paragraphSpacingRatio * 10.0f));
        mLineLine_SeekBar.setValue((int) Math.rint(style.lineSpacingRatio * 10.0f));
        mUDLine_SeekBar.setValue((int) Math.rint(layout.udPaddingRatio * 100.0f));
        mLRLine_SeekBar.setValue((int) Math.rint(layout.lrPaddingRatio * 100.0f));
    }

    private static void addBarRow(LinearLayout panel, String label, Line_SeekBar bar, int textColor) {
        Context context = panel.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(newText(context, label, textColor));
        if (bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(row);
    }

    private static TextView newText(Context context, String text, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(15);
        int pad = Util.dipToPixel2(context, 8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
