/*
 * Draws a compact gold-coin counter: a small ring progress bar with a count label, a dot marker
 * and a tip label that floats above them. When a task completes, setCurTipCount stores the task's
 * coins and startAnimation adds them to the running total. A 1200 ms animator then drives five
 * phases from its value: recolour the ring, fade the tip in, slide it, count the number up, then
 * hold the new total. The end listener restores the theme colours and the stored progress.
 * setProgress and setDotHidden stay quiet during a run so they do not overwrite what the animation
 * shows.
 */
package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class CoinCumulativeAnimProgressLayout extends BaseAnimProgressLayout {

    /**
     * Total before the last addition; the count-up phase starts from this value.
     */
    public int preTotalCount;// 前一次总金币
    /**
     * Tip label translationY targets, worked out by resetTipPosition just before each run.
     */
    public int endTranslationY;
    public int startTranslationY;
    /**
     * Coins added by the current run, copied from curTaskGoldNum when a run starts.
     */
    public int finishedGoldNum;// 完成任务的总金币
    public int curTaskGoldNum;// 当前任务金币
    public int totalCount;// 总金币
    /**
     * Last progress passed to setProgress, kept so the real value can be shown again after a run.
     */
    public int progress;
    public boolean nightMode;

    public static final int ANIM_DURATION = 1200;

    public TextView countView;
    public TextView tipView;
    public RingProgressBar mProgressBar;
    public LinearLayout progressLayout;
    public View dotView;
    public ValueAnimator animator;

    public CoinCumulativeAnimProgressLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {

        // The night flag is cached so onThemeChanged only restyles when it actually changes.
        nightMode = PluginRely.getEnableNight();
        // 设置false 动画展示的时候显示在layout外层
        setClipChildren(false);

        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setPadding(0, Util.dipToPixel2(1), 0, Util.dipToPixel2(1));
        FrameLayout.LayoutParams progressLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(progressLayout, progressLayoutParam);

        mProgressBar = new RingProgressBar(context);
        mProgressBar.setStrokeWidth(Util.dipToPixel2(1.33f));
        applyProgressTheme();
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16));
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        progressLayout.addView(mProgressBar, layoutParam);

        countView = new TextView(context);
        countView.setMinWidth(Util.dipToPixel2(21.33f));
        countView.setGravity(Gravity.CENTER_VERTICAL);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        applyCountTheme();

        LinearLayout.LayoutParams countTvParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(14));
        countTvParam.gravity = Gravity.CENTER_VERTICAL;
        // The negative margin pulls the count label left so it sits over the ring's right edge.
        countTvParam.leftMargin = -Util.dipToPixel2(4.33f);
        progressLayout.addView(countView, countTvParam);

        dotView = new View(context);
        applyDotTheme();
        FrameLayout.LayoutParams dotViewParam = new FrameLayout.LayoutParams(Util.dipToPixel2(6), Util.dipToPixel2(6));
        dotViewParam.gravity = Gravity.RIGHT;
        dotView.setLayoutParams(dotViewParam);
        addView(dotView);

        // The tip label starts at alpha 0 and only shows while the animation fades it in.
        tipView = new TextView(context);
        tipView.setTextColor(-42496);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setIncludeFontPadding(false);
        FrameLayout.LayoutParams tipViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tipViewParam.gravity = Gravity.RIGHT;
        tipViewParam.rightMargin = Util.dipToPixel2(6);
        tipView.setAlpha(0);
        addView(tipView, tipViewParam);

        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat taps are still tracked but go no further.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // While the coin animation runs, a tap is tracked but neither hides the dot nor
                // reaches clickListener.
                if (!isAnimating(CoinCumulativeAnimProgressLayout.this)) {
                    if (getDotView(CoinCumulativeAnimProgressLayout.this) != null) {
                        getDotView(CoinCumulativeAnimProgressLayout.this).setVisibility(View.INVISIBLE);
                    }
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // With a single value, the animator runs from 0 to 1.2 over 1200 ms on a linear
        // interpolator, so the value equals elapsed seconds (0.075 is reached at 75 ms).
        animator = ValueAnimator.ofFloat(1.2f);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // The blend fraction value*40/3 goes from 0 to 1 as value goes from 0 to 0.075.
                if (value <= 0.075) {// 进度条显示 进度颜色渐变为提示颜色
                    if (getProgressBar(CoinCumulativeAnimProgressLayout.this) != null) {
                        getProgressBar(CoinCumulativeAnimProgressLayout.this).setProgressColor(Util.getColor(value * 40 / 3, getProgressColorOf(CoinCumulativeAnimProgressLayout.this), getTipColorOf(CoinCumulativeAnimProgressLayout.this)));
                    }
                } else if (value <= 0.15) {// 显示提示文字
                    getProgressBar(CoinCumulativeAnimProgressLayout.this).setProgressColor(getTipColorOf(CoinCumulativeAnimProgressLayout.this));
                    // value*40/3 - 1 takes the alpha from 0 at 0.075 to 1 at 0.15.
                    getTipView(CoinCumulativeAnimProgressLayout.this).setAlpha(value * 40 / 3 - 1);
                } else if (value <= 0.45) {// 提示文字Y位移
                    // With start 40 and end 10 this gives 0.45*(-30) + 55 = 41.5 at 0.15 and
                    // 1.35*(-30) + 55 = 14.5 at 0.45; (start*3 - end)/2 uses integer division.
                    getTipView(CoinCumulativeAnimProgressLayout.this).setTranslationY(
                            value * 3 * (getEndTranslationY(CoinCumulativeAnimProgressLayout.this) - getStartTranslationY(CoinCumulativeAnimProgressLayout.this)) + (getStartTranslationY(CoinCumulativeAnimProgressLayout.this) * 3 - getEndTranslationY(CoinCumulativeAnimProgressLayout.this)) / 2);
                    getTipView(CoinCumulativeAnimProgressLayout.this).setAlpha(1);
                } else if (value <= 0.75) {// 金币数渐变显示
                    getTipView(CoinCumulativeAnimProgressLayout.this).setAlpha(0);
                    // v runs from 0 at value 0.45 to 1 at 0.75; with preTotalCount 100,
                    // finishedGoldNum 30 and value 0.6, v is 0.5 and the label shows (int)115.0 =
                    // 115.
                    float v = value * 10 / 3f - 1.5f;
                    getCountView(CoinCumulativeAnimProgressLayout.this).setText(String.valueOf((int) (getPreTotalCount(CoinCumulativeAnimProgressLayout.this) + getFinishedGoldNum(CoinCumulativeAnimProgressLayout.this) * v)));
                    getCountView(CoinCumulativeAnimProgressLayout.this).setTextColor(Util.getColor(v, getCountTextColorOf(CoinCumulativeAnimProgressLayout.this), getTipColorOf(CoinCumulativeAnimProgressLayout.this)));
                } else if (value <= 1.2) {// 显示总金币
                    // From 0.75 to the end, the new total is held in the same fixed colour as the
                    // day tip colour.
                    getCountView(CoinCumulativeAnimProgressLayout.this).setTextColor(-42496);
                    getCountView(CoinCumulativeAnimProgressLayout.this).setText(String.valueOf(getTotalCount(CoinCumulativeAnimProgressLayout.this)));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after cancel(), so stopping early still leaves the final total
                // and theme colours in place.
                super.onAnimationEnd(animation);
                if (getCountView(CoinCumulativeAnimProgressLayout.this) != null) {
                    applyTextColorOf(CoinCumulativeAnimProgressLayout.this,getCountView(CoinCumulativeAnimProgressLayout.this));
                    getCountView(CoinCumulativeAnimProgressLayout.this).setText(String.valueOf(getTotalCount(CoinCumulativeAnimProgressLayout.this)));
                }
                if (getTipView(CoinCumulativeAnimProgressLayout.this) != null) {
                    getTipView(CoinCumulativeAnimProgressLayout.this).setAlpha(0);
                }
                // The ring's progress colour was changed during the run, so the theme colours are
                // applied again before the stored progress is restored in place of the full ring.
                refreshProgressTheme(CoinCumulativeAnimProgressLayout.this);
                setProgress(getProgress(CoinCumulativeAnimProgressLayout.this));
            }
        });
    }

    @Override
    public void stopAnimation() {
        // Once the animator is nulled, startAnimation does nothing and isAnimatorRunning reports
        // false, so no later run is possible on this instance.
        if (isAnimatorRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    @Override
    public void startAnimation() {
        LOG.W("lyy_animation", "startCompleteSingleTaskAnim: ");
        // Calls made during a run are ignored, so coins are added only once per run; a second call
        // after the run adds curTaskGoldNum again (total 100 with 30 pending becomes 130, then
        // 160).
        if (animator != null && !animator.isRunning()) {
            finishedGoldNum = curTaskGoldNum;
            preTotalCount = totalCount;
            totalCount = preTotalCount + finishedGoldNum;
            LOG.W("lyy_updatecount", "mFinishedTaskGoldNum: " + finishedGoldNum + "--mPreTotalCount: " + preTotalCount + "--total: " + totalCount);
            // Positions must be read before start so the slide phase uses this layout's current
            // size.
            resetTipPosition();
            if (animator != null) {
                LOG.E("lyy_coin", "开始动画了");
                animator.start();
            }
        }
    }

    private void resetTipPosition() {
        // The tip is moved down by this layout's bottom minus its own height, and that offset
        // becomes the slide's start.
        tipView.setTranslationY(getBottom() - tipView.getHeight());
        // The slide ends half a count-label height above the label's bottom, measured from this
        // layout's bottom edge.
        endTranslationY = getBottom() - countView.getBottom() - countView.getHeight() / 2;
        startTranslationY = (int) tipView.getTranslationY();
    }

    @Override
    public void setDotHidden(boolean show) {
        // true hides the dot and shows the total; false shows the dot and the fixed prompt text.
        if (show) {
            if (dotView != null) dotView.setVisibility(View.INVISIBLE);
        } else {
            if (dotView != null) dotView.setVisibility(View.VISIBLE);
        }
        // The label is left alone during a run so the counting text is not replaced.
        if (countView != null && !isAnimatorRunning()) {
            if (show)
                countView.setText(String.valueOf(totalCount));
            else
                countView.setText("赚金币");
        }
    }

    @Override
    public void setProgress(int progress) {
        if (mProgressBar != null) {
            this.progress = progress;
            if (!isAnimatorRunning()) {
                mProgressBar.setProgress(progress);
            } else {// 动画执行 进度条不动态变化 只显示满格
                // The real value is still stored in progress, and the end listener shows it again.
                mProgressBar.setProgress(360);
            }
        }
    }


    @Override
    public void onThemeChanged(String theme) {
        // Calls from other threads are dropped, since views may only be touched on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        if (nightMode != PluginRely.getEnableNight()) {
            nightMode = PluginRely.getEnableNight();
            applyProgressTheme();
            applyDotTheme();
            applyCountTheme();
        }
    }

    private int getProgressColor() {
        int progressColor;
        if (nightMode) {
            progressColor = APP.getResources().getColor(R.color.gold_progress_color_night);
        } else {
            progressColor = APP.getResources().getColor(R.color.gold_progress_color);
        }
        return progressColor;
    }

    private int getTipColor() {
        // Night and day use two fixed ARGB constants rather than colour resources.
        return nightMode ? -13430272 : -42496;
    }

    private int getCountTextColor() {
        int textColor;
        if (nightMode) {
            textColor = APP.getResources().getColor(R.color.gold_progress_tv_color_night);
        } else {
            textColor = APP.getResources().getColor(R.color.gold_progress_tv_color);
        }
        return textColor;
    }


    private boolean isAnimatorRunning() {
        return animator != null && animator.isRunning();
    }

    private void applyProgressTheme() {
        // Safe to call before the ring exists; the field is checked first.
        if (mProgressBar == null) return;
        int defaultBgRes = nightMode ? R.drawable.ic_gold_bg_night : R.drawable.ic_gold_bg_day;
        int defaultColor = nightMode ? APP.getResources().getColor(R.color.gold_progress_default_color_night) : APP.getResources().getColor(R.color.gold_progress_default_color);
        mProgressBar.applyTheme(defaultBgRes, defaultColor, getProgressColor());
    }

    private void applyDotTheme() {
        if (dotView == null) return;
        int dotColor = nightMode ? APP.getResources().getColor(R.color.gold_progress_unlogin_night) : APP.getResources().getColor(R.color.gold_progress_unlogin);
        dotView.setBackground(Util.getShapeOvalBg(0, 0, dotColor));
    }

    private void applyCountTheme() {
        // The background is picked separately from the text colour, and both follow nightMode.
        applyTextColor(countView);
        if (countView != null) {
            int progressBgRes = nightMode ? R.drawable.ic_gold_right_bg_night : R.drawable.ic_gold_right_bg;
            countView.setBackgroundResource(progressBgRes);
        }
    }

    private void applyTextColor(TextView tv) {
        if (tv != null) {
            int textColor = getCountTextColor();
            tv.setTextColor(textColor);
        }
    }

    /**
     * Static accessors let the anonymous click and animator listeners read this instance's private
     * state and helpers.
     */
    public static boolean isAnimating(CoinCumulativeAnimProgressLayout layout) {
        return layout.isAnimatorRunning();
    }

    public static View getDotView(CoinCumulativeAnimProgressLayout layout) {
        return layout.dotView;
    }

    public static TextView getCountView(CoinCumulativeAnimProgressLayout layout) {
        return layout.countView;
    }

    public static int getCountTextColorOf(CoinCumulativeAnimProgressLayout layout) {
        return layout.getCountTextColor();
    }

    public static int getTotalCount(CoinCumulativeAnimProgressLayout layout) {
        return layout.totalCount;
    }

    public static void applyTextColorOf(CoinCumulativeAnimProgressLayout layout, TextView tv) {
        layout.applyTextColor(tv);
    }

    public static void refreshProgressTheme(CoinCumulativeAnimProgressLayout layout) {
        layout.applyProgressTheme();
    }

    public static int getProgress(CoinCumulativeAnimProgressLayout layout) {
        return layout.progress;
    }

    public static RingProgressBar getProgressBar(CoinCumulativeAnimProgressLayout layout) {
        return layout.mProgressBar;
    }

    public static int getProgressColorOf(CoinCumulativeAnimProgressLayout layout) {
        return layout.getProgressColor();
    }

    public static int getTipColorOf(CoinCumulativeAnimProgressLayout layout) {
        return layout.getTipColor();
    }

    public static TextView getTipView(CoinCumulativeAnimProgressLayout layout) {
        return layout.tipView;
    }

    public static int getEndTranslationY(CoinCumulativeAnimProgressLayout layout) {
        return layout.endTranslationY;
    }

    public static int getStartTranslationY(CoinCumulativeAnimProgressLayout layout) {
        return layout.startTranslationY;
    }

    public static int getPreTotalCount(CoinCumulativeAnimProgressLayout layout) {
        return layout.preTotalCount;
    }

    public static int getFinishedGoldNum(CoinCumulativeAnimProgressLayout layout) {
        return layout.finishedGoldNum;
    }

    /**
     * Matches the 1200 ms the animator is configured with.
     */
    @Override
    public int getAnimDuration() {
        return ANIM_DURATION;
    }

    @Override
    public void setAnimTipStr(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
        }
    }

    @Override
    public void setCurTipCount(int curTipCount) {
        curTaskGoldNum = curTipCount;
        LOG.W("lyy_updatecount", "mCurTaskGoldNum: " + curTaskGoldNum);
    }
}
