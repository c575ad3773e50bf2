/*
 * Extends the seek bar row with two text switches, "system" and "eye protection", added after the
 * bar. The system switch flips its own flag, recolours the switches and passes the new value to
 * the brightness listener. The eye switch only notifies its listener; its look changes when the
 * owner calls setProtectEyes. refreshSwitches reads the menu's current colours, so it runs after
 * every state change and on each day/night restyle.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

/**
 * Brightness row of the reading menu: the brightness seek bar, a "follow system" switch and the
 * eye protection switch.
 */
public class Line_BrightSetting extends Line_SeekBar {

    private TextView mSysView;
    private TextView mEyeView;
    private boolean mAuto;
    private boolean mProtectEyes;
    private ListenerBright mBrightListener;
    private ListenerEye mEyeListener;

    public Line_BrightSetting(Context context) {
        super(context);
        addSwitches(context);
    }

    public Line_BrightSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSwitches(context);
    }

    private void addSwitches(Context context) {
        // Both switches are added after the superclass constructor has placed the left button, the
        // bar and the right button, so they sit at the right end of the row.
        mSysView = newSwitch(context, "系统");
        mEyeView = newSwitch(context, "护眼");
        mSysView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips locally before the listener is told, so the switch shows the new
                // state even when no listener is set.
                mAuto = !mAuto;
                refreshSwitches();
                if (mBrightListener != null) {
                    mBrightListener.onSwitchSys(mAuto);
                }
            }
        });
        mEyeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eye state is not toggled here; it changes only when setProtectEyes is
                // called.
                if (mEyeListener != null) {
                    mEyeListener.onProtectEyes();
                }
            }
        });
        addView(mSysView);
        addView(mEyeView);
    }

    private TextView newSwitch(Context context, String text) {
        TextView view = new TextView(context);
        int pad = Util.dipToPixel2(context, 8);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    public void initBright(int max, int min, int value, Aliquot left, Aliquot right, boolean auto) {
        // Passes showValue as false; the step buttons come from left and right, as in the plain
        // seek bar.
        init(max, min, value, left, right, false);
        mAuto = auto;
        refreshSwitches();
    }

    public void updateBright(boolean auto, int value) {
        mAuto = auto;
        // setValue clamps to the range, so a value outside it lands on min or max.
        setValue(value);
        refreshSwitches();
    }

    public void setSysBrightClickListener(ListenerBright listener) {
        mBrightListener = listener;
    }

    public void setEysClickListener(ListenerEye listener) {
        mEyeListener = listener;
    }

    public void setProtectEyes(boolean on) {
        mProtectEyes = on;
        refreshSwitches();
    }

    /** Recolours for the current day/night menu style. */
    public void setResourceByNightOrDay() {
        setAliquotColor(ReadMenuAdapter.getReadMenuTextColor());
        setThumb(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
        setBarDrawables(ReadMenuAdapter.getReadMenuBgDrawable(), ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        refreshSwitches();
    }

    private void refreshSwitches() {
        int normal = ReadMenuAdapter.getReadMenuTextColor();
        int selected = ReadMenuAdapter.getReadMenuTextRedColor();
        // Selected switches use the menu's red text colour and the others use the normal colour;
        // with auto on, the system label is red.
        mSysView.setSelected(mAuto);
        mSysView.setTextColor(mAuto ? selected : normal);
        mEyeView.setSelected(mProtectEyes);
        mEyeView.setTextColor(mProtectEyes ? selected : normal);
    }
}
