/*
 * Switches between two states for the gold-coin area: when logged in, a row with a tip label and a
 * ring progress bar; when logged out, a tinted login button. updateGoldTips shows a tip at full
 * opacity and starts a 5-second animator; its end listener clears the tip to transparent in one
 * step, with no gradual fade. Colours come from ReadPresenter.getThemeColor for the given skin and
 * are applied to both labels and to the tinted button background. Taps on the ring or the login
 * button go to an OnGoldLayoutClickListener set through setClickListener.
 */
package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import reader.ReadPresenter;

public class GoldProgressLayout extends FrameLayout {
    /**
     * 进度条布局
     */
    public LinearLayout progressLayout;
    public RingProgressBar mProgressBar;
    public TextView mTextView;
    public OnGoldLayoutClickListener mListener;
    public TextView mUnloginView;
    /**
     * Used only as a 5-second timer; the update listener is empty and nothing changes until the
     * animation ends.
     */
    public ValueAnimator mAlphaAnimator;
    public final int ALPHA_ANIMA_DURATION = 5000;
    /**
     * Kept as a field so updateTheme can tint the same background again for a new skin.
     */
    public Drawable mUnLoginBg;

    public GoldProgressLayout(Context context) {
        this(context, null);
    }

    public GoldProgressLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);

        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTextView.setTextColor(ReadPresenter.getThemeColor(null));
        mTextView.setText("");
        progressLayout.addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar = new RingProgressBar(context);
        LinearLayout.LayoutParams  layoutParams =new LinearLayout.LayoutParams(Util.dipToPixel2(23), Util.dipToPixel2(23));
        layoutParams.leftMargin = Util.dipToPixel2(4);
        progressLayout.addView(mProgressBar, layoutParams);
        // Only the ring responds to taps, not the tip label beside it.
        mProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onProgressLayoutClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mAlphaAnimator = ValueAnimator.ofFloat(1f);
        mAlphaAnimator.setDuration(ALPHA_ANIMA_DURATION);
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mTextView != null) {
                    mTextView.setAlpha(0f);
                }
            }
        });
        addView(progressLayout);

        mUnloginView = new TextView(context);
        mUnloginView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mUnloginView.setTextColor(ReadPresenter.getThemeColor(null));
        mUnLoginBg = APP.getResources().getDrawable(R.drawable.bg_gold_unlogin);
        // SRC_ATOP tints the drawable's opaque pixels with the theme colour while keeping its
        // shape.
        mUnLoginBg.setColorFilter(ReadPresenter.getThemeColor(null), PorterDuff.Mode.SRC_ATOP);
        mUnloginView.setBackground(mUnLoginBg);
        mUnloginView.setGravity(Gravity.CENTER);
        mUnloginView.setText("登录赚钱");
        mUnloginView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUnloginLayoutClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The login button is 74 by 20 dp and sits in the FrameLayout at its default top-left
        // gravity.
        LayoutParams layoutParams1 = new LayoutParams(Util.dipToPixel2(74), Util.dipToPixel2(20));
        addView(mUnloginView,layoutParams1);
    }

    public void onDestory() {
        // Cancelling ends the timer early, which also fires the end listener and hides the tip
        // text.
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }
    }

    public void setClickListener(OnGoldLayoutClickListener listener) {
        mListener = listener;
    }

    public void updateGoldTips(String tips) {
        // Null or empty tips are ignored, leaving any current tip and timer as they are.
        if (!TextUtils.isEmpty(tips)) {
            mTextView.setText(tips);
            mTextView.setAlpha(1f);
            if (mAlphaAnimator != null){
                mAlphaAnimator.start();
            }
        }
    }

    public void updateLoginStatus(boolean isLogin) {
        // The two states are exclusive: one view is visible and the other is GONE, so only one
        // takes up space.
        if (isLogin){
            progressLayout.setVisibility(VISIBLE);
            mUnloginView.setVisibility(GONE);
        }else{
            progressLayout.setVisibility(GONE);
            mUnloginView.setVisibility(VISIBLE);
        }
    }
    public void updateProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }
    public void updateTheme(String skinName) {
        // Calls from other threads are logged and dropped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LOG.D("lyy_gold", "GoldProgressLayout updateTheme must be invoked from the main thread.");
            LOG.D("lyy_gold", "Thread is " + Thread.currentThread().toString());
            return;
        }

        // The login button's colours are updated only inside this check, so they depend on
        // mTextView existing.
        if (mTextView != null){
            mTextView.setTextColor(ReadPresenter.getThemeColor(skinName));
            mUnloginView.setTextColor(ReadPresenter.getThemeColor(skinName));
            // The background is loaded again if it is missing, so the tint below always has a
            // drawable.
            if (mUnLoginBg == null){
                mUnLoginBg = APP.getResources().getDrawable(R.drawable.bg_gold_unlogin);
            }
            mUnLoginBg.setColorFilter(ReadPresenter.getThemeColor(skinName), PorterDuff.Mode.SRC_ATOP);
            mUnloginView.setBackground(mUnLoginBg);
        }

        if (mProgressBar != null) {
            mProgressBar.updateTheme(skinName);
        }
    }
}
