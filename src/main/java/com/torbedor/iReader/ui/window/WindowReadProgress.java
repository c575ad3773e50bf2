/*
 * Wraps a seek bar in a bottom panel that lets the reader jump by page index or by a fixed-point
 * share of the book, with a caption above the bar. init must run before the bar is used, because
 * it sets the range, the start value and the bar listeners. The bar's adjust callback only
 * refreshes the caption, while onSeek and the arrow buttons are forwarded to the two listeners set
 * from outside. onChangeDivideStatus keeps the page bar disabled until paging ends and then
 * rereads its range from the engine. All three buttons report to a single stored click listener
 * that replaces the view's own.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.tools.Util;

import listener.ProgressChangeListener;

/**
 * The reading progress window: a bar over the book, by page (page index) or by share (0 to
 * 10000), the chapter name under the thumb, and the buttons "Pre", "Next" (chapters) and "Reset"
 * (back to where the window opened), told apart by their tags. While the engine is still paging
 * the book the page bar waits (onChangeDivideStatus; 99 means done).
 */
public class WindowReadProgress extends WindowBase {

    /** Divide status meaning the paging has finished. */
    public static final int DIVIDE_DONE = 99;
    /**
     * Bar range in share mode: 10000 steps of 0.01 percent each, so half the book is 5000.
     */
    private static final int PERCENT_MAX = 10000;

    private LayoutCore mCore;
    private boolean mByPage;
    /**
     * Value given to each arrow; init never lets it fall below 1.
     */
    private int mStep = 1;
    private Line_SeekBar mSeekBar;
    private TextView mInfoView;
    private ProgressChangeListener mListenerChangeSeek;
    private ListenerSeekBtnClick mListenerSeekBtnClick;
    private OnClickListener mButtonListener;

    public WindowReadProgress(Context context) {
        super(context);
        // The bar is created here so init can configure it before build adds it to the panel.
        mSeekBar = new Line_SeekBar(getContext());
    }

    /** byPage: the bar runs over pages, else over the share of the book; step is the pages per turn. */
    public void init(LayoutCore core, boolean byPage, int min, int step) {
        mCore = core;
        mByPage = byPage;
        // A zero or negative step becomes 1, so the arrow values are never zero.
        mStep = Math.max(1, step);
        Aliquot left = new Aliquot("<", 0, Aliquot.LEFT);
        left.mAliquotValue = -mStep;
        Aliquot right = new Aliquot(">", 0, Aliquot.RIGHT);
        right.mAliquotValue = mStep;
        if (byPage) {
            // Page mode uses the range 0 to page count minus 1, so 300 pages give 0 to 299; a
            // missing engine or an empty book gives 0.
            int max = core == null ? 0 : Math.max(0, core.getBookPageCount() - 1);
            int value = core == null ? 0 : Math.max(0, core.getPageIndexCur());
            mSeekBar.init(max, min, value, left, right, false);
        } else {
            // Share mode takes the engine's position fraction times 10000, truncated, so 0.12345
            // becomes 1234.
            int value = core == null ? 0 : (int) (core.getPositionPercent() * PERCENT_MAX);
            mSeekBar.init(PERCENT_MAX, min, value, left, right, false);
        }
        mSeekBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int value, int max) {
                // adjust only refreshes the caption; the outside listener hears of onSeek alone.
                showInfo(value);
            }

            @Override
            public void onSeek(View v, int value, int max) {
                if (mListenerChangeSeek != null) {
                    mListenerChangeSeek.onProgressChange(v, value);
                }
            }
        });
        mSeekBar.setListenerBtnSeek(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int progress, int step, boolean overMax, boolean underMin) {
                if (mListenerSeekBtnClick != null) {
                    mListenerSeekBtnClick.onClick(progress, step, overMax, underMin);
                }
            }
        });
    }

    public void setListenerChangeSeek(ProgressChangeListener listener) {
        mListenerChangeSeek = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        mListenerSeekBtnClick = listener;
    }

    /** The listener of the "Pre", "Next" and "Reset" buttons. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Overrides the view's own click listener: the listener is stored for the three buttons
        // and not attached to the window itself.
        mButtonListener = l;
    }

    /** Paging progress of the engine: pages divided so far, or 99 when done. */
    public void onChangeDivideStatus(int status) {
        // In share mode, or without an engine, the status is ignored: the bar is resynced to the
        // engine position when there is an engine, and the caption is redrawn.
        if (!mByPage || mCore == null) {
            if (mCore != null) {
                mSeekBar.setValue((int) (mCore.getPositionPercent() * PERCENT_MAX));
            }
            showInfo(mSeekBar.getValue());
            return;
        }
        // When paging is done, the bar is re-enabled and its range and value are reread from the
        // engine, replacing those set by init.
        if (status == DIVIDE_DONE) {
            mSeekBar.setEnabled(true);
            mSeekBar.setSeekParam(Math.max(0, mCore.getBookPageCount() - 1), 0, Math.max(0, mCore.getPageIndexCur()));
            showInfo(mSeekBar.getValue());
        } else {
            // Any other status disables the bar and shows the raw status number after the caption
            // text.
            mSeekBar.setEnabled(false);
            if (mInfoView != null) {
                mInfoView.setText("排版中…" + status);
            }
        }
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
        int pad = Util.dipToPixel2(context, 12);
        panel.setPadding(pad, pad, pad, pad);

        mInfoView = new TextView(context);
        mInfoView.setGravity(Gravity.CENTER);
        mInfoView.setTextColor(textColor);
        panel.addView(mInfoView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(newButton(context, "上一章", "Pre", textColor));
        // A bar left in a parent by an earlier build is removed first, because a view can have
        // only one parent.
        if (mSeekBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSeekBar.getParent()).removeView(mSeekBar);
        }
        mSeekBar.setAliquotColor(textColor);
        row.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(newButton(context, "下一章", "Next", textColor));
        panel.addView(row);

        TextView reset = newButton(context, "撤销跳转", "Reset", textColor);
        panel.addView(reset, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addButtom(panel);
        // The caption is drawn only now, because showInfo needs mInfoView, which build creates.
        showInfo(mSeekBar.getValue());
    }

    private TextView newButton(Context context, String text, String tag, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTag(tag);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(context, 10);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onClick(v);
                }
                // After the outside listener runs, the caption is read from the engine's current
                // position rather than the bar value; without an engine, the bar value is used.
                showInfo(mByPage && mCore != null ? Math.max(0, mCore.getPageIndexCur())
                        : mCore != null ? (int) (mCore.getPositionPercent() * PERCENT_MAX) : mSeekBar.getValue());
            }
        });
        return view;
    }

    /** The chapter name and the page or percent at the bar value. */
    private void showInfo(int value) {
        // Does nothing before build has created the caption or before init has supplied an engine.
        if (mInfoView == null || mCore == null) {
            return;
        }
        String name;
        String where;
        if (mByPage) {
            // value is a zero-based page index, so 41 shows as 42/300; the page count is raised to
            // at least 1, so an empty book shows 1/1.
            name = mCore.getChapterNameByPageIndex(value);
            where = (value + 1) + "/" + Math.max(1, mCore.getBookPageCount());
        } else {
            // Example: a value of 1234 gives 0.1234, shown as 12.34%.
            float percent = value / (float) PERCENT_MAX;
            name = mCore.getChapterNameByPercent(percent);
            where = String.format("%.2f%%", percent * 100);
        }
        // Without a chapter name only the position is shown.
        mInfoView.setText(name == null ? where : name + "  " + where);
    }
}
