package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The brightness window: a brightness bar (in percent), a "follow system" switch, a night switch
 * and the eye protection button. Changes go to the ListenerBright, which applies them through
 * ConfigChanger. Click and long-click listeners set on the window belong to the eye button.
 */
public class WindowReadBright extends WindowBase {

    protected Line_SeekBar mBrightBar;
    protected TextView mSysView;
    protected TextView mNightView;
    protected ImageView mEyeView;
    protected ListenerBright mListenerBright;
    protected boolean mShowNight = true;

    private boolean mSysBright;
    private int mEyeRes;
    private String mEyeColor;
    private OnClickListener mEyeClickListener;
    private OnLongClickListener mEyeLongClickListener;

    public WindowReadBright(Context context) {
        super(context);
        mBrightBar = new Line_SeekBar(getContext());
    }

    /** max and min of the bar in percent, the current value, the step and whether it follows the system. */
    public void init(int max, int min, int value, int step, boolean auto) {
        mBrightBar.init(max, min, value, null, null, false);
        mSysBright = auto;
        mBrightBar.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int value, int max) {
                if (mListenerBright != null) {
                    mListenerBright.onChangeBright(value);
                }
            }

            @Override
            public void onSeek(View v, int value, int max) {
                if (mListenerBright != null) {
                    mListenerBright.onSeekBright(value);
                }
            }
        });
        refreshSwitches();
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    /** Shows the "follow system" switch on or off. */
    public void onChangeSysSwitch(boolean on) {
        mSysBright = on;
        refreshSwitches();
    }

    public void setEnableSysBright(boolean on) {
        onChangeSysSwitch(on);
    }

    /** The eye button's icon and text colour ("#AARRGGBB"). */
    public void setEyeProctectBg(int res, String color) {
        mEyeRes = res;
        mEyeColor = color;
        if (mEyeView != null) {
            mEyeView.setImageResource(res);
            mEyeView.setColorFilter(Color.parseColor(color));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mEyeClickListener = l;
        if (mEyeView != null) {
            mEyeView.setOnClickListener(l);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mEyeLongClickListener = l;
        if (mEyeView != null) {
            mEyeView.setOnLongClickListener(l);
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        Context context = getContext();
        int textColor = ReadMenuAdapter.getMenuTextColor();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setBackgroundColor(ReadMenuAdapter.getMenuBackgroundColor());
        int pad = Util.dipToPixel2(context, 12);
        panel.setPadding(pad, pad, pad, pad);

        if (mBrightBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBrightBar.getParent()).removeView(mBrightBar);
        }
        panel.addView(mBrightBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mSysView = newSwitch(context, "系统", textColor);
        mSysView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSysBright = !mSysBright;
                refreshSwitches();
                if (mListenerBright != null) {
                    mListenerBright.onSwitchSys(mSysBright);
                }
            }
        });
        panel.addView(mSysView);

        if (mShowNight) {
            mNightView = newSwitch(context, "夜间", textColor);
            mNightView.setSelected(ConfigMgr.getInstance().getReadConfig().isNightMode());
            mNightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean night = !mNightView.isSelected();
                    mNightView.setSelected(night);
                    refreshSwitches();
                    if (mListenerBright != null) {
                        mListenerBright.onSwitchNight(night);
                    }
                }
            });
            panel.addView(mNightView);
        }

        if (mEyeClickListener != null || mEyeLongClickListener != null) {
            mEyeView = new ImageView(context);
            mEyeView.setPadding(pad, 0, 0, 0);
            mEyeView.setOnClickListener(mEyeClickListener);
            mEyeView.setOnLongClickListener(mEyeLongClickListener);
            if (mEyeRes != 0) {
                setEyeProctectBg(mEyeRes, mEyeColor);
            }
            panel.addView(mEyeView);
        }
        refreshSwitches();
        addButtom(panel);
    }

    protected void refreshSwitches() {
        int on = ReadMenuAdapter.getReadMenuTextRedColor();
        int off = ReadMenuAdapter.getMenuTextColor();
        if (mSysView != null) {
            mSysView.setSelected(mSysBright);
            mSysView.setTextColor(mSysBright ? on : off);
        }
        if (mNightView != null) {
            mNightView.setTextColor(mNightView.isSelected() ? on : off);
        }
    }

    private static TextView newSwitch(Context context, String text, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(context, 8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
