/*
 * Holds a ring progress view and a tappable "log in" label in one FrameLayout, and setRingShown
 * chooses which of the two is visible. Both children are created visible, so a caller normally
 * calls setRingShown before display. Taps on either child go to the shared listener: the ring
 * calls onProgressLayoutClick and the label calls onUnloginLayoutClick. Each tap is then reported
 * to the analytics tracker. updateTheme recolors the label and its background and forwards the
 * theme name to the ring, and progress values pass straight through to the ring.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import theme.ThemeColors;

public class NoTipGoldProgressLayout extends FrameLayout {

    public RingProgressBar ringProgress;
    public TextView label;

    public Drawable loginBackground;

    /**
     * May be null; both click handlers check it, so taps made before setClickListener are only
     * tracked.
     */
    public OnGoldLayoutClickListener clickListener;

    public NoTipGoldProgressLayout(Context context) {
        this(context, null);
    }

    public NoTipGoldProgressLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoTipGoldProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        ringProgress = new RingProgressBar(context);
        // The ring is a fixed 24 dp square.
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(Util.dipToPixel2(24), Util.dipToPixel2(24));
        lpp.gravity = Gravity.CENTER_VERTICAL;
        ringProgress.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onProgressLayoutClick();
                }
                // Tracking runs after the listener, whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(ringProgress, lpp);

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        label.setTextColor(ThemeColors.getProgressColor(null));

        // At first the background is tinted with the progress color for a null theme, the same
        // color as the text.
        loginBackground = APP.getResources().getDrawable(R.drawable.bg_gold_unlogin);
        // SRC_ATOP keeps the drawable's shape and alpha but replaces its colors with the tint.
        loginBackground.setColorFilter(ThemeColors.getProgressColor(null), PorterDuff.Mode.SRC_ATOP);
        label.setBackground(loginBackground);

        label.setGravity(Gravity.CENTER);
        label.setText("登录赚钱");
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onUnloginLayoutClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The label is fixed at 74 by 20 dp. It is added after the ring, so it draws over the ring
        // while both are visible.
        FrameLayout.LayoutParams label_lp = new FrameLayout.LayoutParams(Util.dipToPixel2(74), Util.dipToPixel2(20));
        addView(label, label_lp);
    }

    /**
     * After each call exactly one child is visible, and the hidden one is GONE.
     */
    public void setRingShown(boolean isRingShown) {
        if (isRingShown) {
            ringProgress.setVisibility(VISIBLE);
            label.setVisibility(GONE);
        } else {
            ringProgress.setVisibility(GONE);
            label.setVisibility(VISIBLE);
        }
    }

    /**
     * Progress is in degrees of ring sweep and is passed on unchanged.
     */
    public void setRingProgress(int progress) {
        if (ringProgress != null) {
            ringProgress.update(progress);
        }
    }

    public void reset() {

    }

    public void updateTheme(String themeName) {
        // Off the main thread this returns having changed nothing, neither the label nor the ring.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LOG.D("lyy_gold", "GoldProgressLayout updateTheme must be invoked from the main thread.");
            LOG.D("lyy_gold", "Thread is " + Thread.currentThread().toString());
            return;
        }
        if (label != null) {
            label.setTextColor(ThemeColors.getLabelColor(themeName));
            // Reloads the background drawable when the field is null, so the tint below always has
            // a target.
            if (loginBackground == null) {
                loginBackground = APP.getResources().getDrawable(R.drawable.bg_gold_unlogin);
            }
            loginBackground.setColorFilter(ThemeColors.getLabelColor(themeName), PorterDuff.Mode.SRC_ATOP);
            label.setBackground(loginBackground);
        }
        if (ringProgress != null) {
            // The ring ignores the call when the name is empty or equals its current theme.
            ringProgress.updateTheme(themeName);
        }
    }

    public void setClickListener(OnGoldLayoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
