/*
 * Draws a gold-coin badge: a ring progress bar joined to a count pill, a tip text that slides in,
 * and a small dot. init builds the views and one 2600 ms linear ValueAnimator running from 0 to
 * 2.6. Up to 0.3 the container narrows to the ring while the count fades out and the tip fades in;
 * from 2.3 these steps reverse; in between nothing changes. While it runs, setProgress only stores
 * the value and the count text is left alone, and the end listener restores the views and applies
 * the stored progress.
 */
package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class AnimProgressLayout extends BaseAnimProgressLayout {

	/**
	 * Distance the tip rises on exit, and a gap added to the tip's height when it slides in.
	 */
	public static final int TIP_OFFSET = Util.dipToPixel2(6);
	/**
	 * Matches the animator's end value 2.6, so with the linear interpolator the animated value
	 * equals elapsed milliseconds divided by 1000.
	 */
	public static final int ANIM_DURATION = 2600;
	public LinearLayout container;
	public RingProgressBar progressBar;
	public TextView countView;
	public TextView tipView;
	public ValueAnimator animator;
	public boolean nightMode;
	/**
	 * Captured in startAnimation; the intro and outro interpolate the container width between
	 * these two values.
	 */
	public int containerWidth;
	public int ringWidth;
	public View dotView;
	/**
	 * Coin count shown in countView when logged in and not animating.
	 */
	public int curTipCount;
	/**
	 * Latest progress. It is kept while the animation holds back ring updates, and applied when
	 * the animation ends.
	 */
	public int progress;

	public AnimProgressLayout(@NonNull Context context) {
		super(context);
	}

	@Override
	public void init(Context context) {
		nightMode = PluginRely.getEnableNight();
		//动画文字" ---提示---"
		{
			tipView = new TextView(context);
			applyTextColor(tipView);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tipView.setGravity(Gravity.CENTER_VERTICAL);
			tipView.setIncludeFontPadding(false);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = Util.dipToPixel2(22);
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

			// Starts invisible; only the intro raises its alpha.
			tipView.setAlpha(0);
			addView(tipView, lp);
		}

		//LinearContainer
		{
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setPadding(0, Util.dipToPixel2(1), 0, Util.dipToPixel2(1));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

			addView(container, lp);
		}

		//progressBar
		{
			progressBar = new RingProgressBar(context);
			progressBar.setStrokeWidth(Util.dipToPixel2(1.33f));
			applyRingColors();

			int size = Util.dipToPixel2(16);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.gravity = Gravity.CENTER_VERTICAL;

			container.addView(progressBar, lp);
		}

		//countView ， 右半边 数量
		{
			countView = new TextView(context);
			countView.setMinWidth(Util.dipToPixel2(21.33F));
			countView.setGravity(Gravity.CENTER_VERTICAL);

			countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			applyCountBackground();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(14));
			lp.gravity = Gravity.CENTER_VERTICAL;
			// The negative margin makes the count pill overlap the ring by 4.33dp.
			lp.leftMargin = -Util.dipToPixel2(4.33f);


			container.addView(countView, lp);
		}

		//未登录的小Dot 在
		{
			dotView = new View(context);
			applyDotBackground();
			LayoutParams lp = new LayoutParams(Util.dipToPixel2(6), Util.dipToPixel2(6));
			// With only RIGHT set, FrameLayout places the dot at the top-right corner.
			lp.gravity = Gravity.RIGHT;
			dotView.setLayoutParams(lp);

			addView(dotView);
		}

		setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Rapid repeat taps are dropped, but they are still tracked.
				if (Util.inQuickClick()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// Taps during the animation are ignored. Otherwise the dot is hidden and the tap
				// goes to the listener set through setClickListener.
				if (!isAnimating(AnimProgressLayout.this)) {
					//隐藏"没有登录"的 小红点
					if (getDotView(AnimProgressLayout.this) != null) {
						getDotView(AnimProgressLayout.this).setVisibility(View.INVISIBLE);
					}
					if (getClickListener(AnimProgressLayout.this) != null) {
						getClickListener(AnimProgressLayout.this).onClick(v);
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		//动画
		animator = ValueAnimator.ofFloat(2.6f);
		animator.setDuration(ANIM_DURATION);
		animator.setInterpolator(new LinearInterpolator());

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				// Three phases by elapsed seconds: 0 to 0.3 intro, 0.3 to 2.3 hold, 2.3 to 2.6
				// outro.
				if (fraction <= 0.3) {
					callAnimateIntro(AnimProgressLayout.this, fraction);
				} else if (fraction < 2.3) {
					//只显示进度条
				} else {
					callAnimateOutro(AnimProgressLayout.this, fraction);
				}
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// cancel also ends the animator, so this restore runs after stopAnimation as well
				// as after a normal finish. The width goes back to WRAP_CONTENT, the count
				// reappears with the current number, and the tip is hidden.
				if (getContainer(AnimProgressLayout.this) != null) {
					ViewGroup.LayoutParams layoutParams = getContainer(AnimProgressLayout.this).getLayoutParams();
					if (layoutParams != null) {
						layoutParams.width = LayoutParams.WRAP_CONTENT;
						getContainer(AnimProgressLayout.this).setLayoutParams(layoutParams);
					}
				}

				if (getCountView(AnimProgressLayout.this) != null) {
					getCountView(AnimProgressLayout.this).setAlpha(1.0f);
					getCountView(AnimProgressLayout.this).setText(String.valueOf(getCurTipCount(AnimProgressLayout.this)));

				}
				if (getTipView(AnimProgressLayout.this) != null) {
					getTipView(AnimProgressLayout.this).setAlpha(0f);
				}
				// The animator no longer reports running here, so setProgress reaches the ring
				// with the progress stored during the animation.
				setProgress(getProgress(AnimProgressLayout.this));
			}
		});
	}

	/**
	 * 更新 未登录提示, example : 2个金币
	 */
	private void updateCountHint() {
		if (countView != null) {
			// While animating, the text is left untouched because onAnimationEnd writes it. When
			// logged out, the pill stays empty.
			if (!isAnimRunning()) {
				if (PluginRely.isLoginSuccess()) {
					countView.setText(String.valueOf(curTipCount));
				} else {
					countView.setText("");
				}
			}
		}
	}


	private void applyRingColors() {
		if (progressBar != null) {
			final int bgResId = nightMode ? R.drawable.ic_gold_bg_night : R.drawable.ic_gold_bg_day;

			int defColor = nightMode ? APP.getResources().getColor(R.color.gold_progress_default_color_night) :
					APP.getResources().getColor(R.color.gold_progress_default_color);
			int progressColor = nightMode ? APP.getResources().getColor(R.color.gold_progress_color_night) :
					APP.getResources().getColor(R.color.gold_progress_color);
			progressBar.setRingColors(bgResId, defColor, progressColor);
		}
	}


	private void applyDotBackground() {
		if (dotView != null) {
			int dotDefColor = nightMode ? APP.getResources().getColor(R.color.gold_progress_unlogin_night) :
					APP.getResources().getColor(R.color.gold_progress_unlogin);
			Drawable dot = Util.getShapeOvalBg(Color.TRANSPARENT, Color.TRANSPARENT, dotDefColor);
			dotView.setBackground(dot);
		}
	}

	private void applyCountBackground() {
		applyTextColor(countView);
		if (countView != null) {
			int resId = nightMode ? R.drawable.ic_gold_right_bg_night : R.drawable.ic_gold_right_bg;
			countView.setBackgroundResource(resId);
		}
	}

	private void applyTextColor(TextView countView) {
		if (countView != null) {
			int color = nightMode ? APP.getResources().getColor(R.color.gold_progress_tv_color_night) :
					APP.getResources().getColor(R.color.gold_progress_tv_color);
			countView.setTextColor(color);
		}

	}

	/**
	 * 动画出场
	 */
	private void animateIntro(float fraction) {

		// In the first 0.15, count alpha 1 − 20f/3 goes from 1 to 0. In the next 0.15, the tip
		// offset 2 − 20f/3 goes from 1 row to 0 rows (a row is tip height + TIP_OFFSET), while its
		// alpha 20f/3 − 1 goes from 0 to 1.
		double fraction_ = fraction;
		if (fraction_ <= 0.15) {
			if (countView != null) {
				float alpha = (-20 * fraction / 3.0f) + 1.0f;
				countView.setAlpha(alpha);
			}
		} else {
			if (tipView != null) {
				float offset = ((-20 * fraction / 3.0f) + 2);
				tipView.setTranslationY(offset * (tipView.getHeight() + TIP_OFFSET));
				float alpha = 20 * fraction / 3.0f - 1;
				tipView.setAlpha(alpha);
			}
		}


		if (container != null) {
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			if (layoutParams != null) {
				int width = ringWidth;
				// Width is containerWidth + (ringWidth − containerWidth)·10f/3, which reaches
				// ringWidth at 0.3; from 0.285 on it is set to ringWidth directly. Example: a 60
				// px container and a 16 px ring at f = 0.15 give 60 − 44·0.5 = 38.
				if (fraction_ < 0.285) {
					width = (int) (((width - containerWidth) * 10 * fraction + containerWidth * 3) / 3.0f);
				}
				layoutParams.width = width;
			}
			container.setLayoutParams(layoutParams);
		}
	}


	/**
	 * 动画退场
	 */
	private void animateOutro(float fraction) {
		double fraction_ = fraction;
		// From 2.3 to 2.45 the tip rises by up to one TIP_OFFSET while its alpha (49 − 20f)/3 goes
		// from 1 to 0. From 2.45 to 2.6, count alpha (20f − 49)/3 goes from 0 to 1.
		if (fraction_ > 2.3 && fraction_ <= 2.45) {
			if (tipView != null) {
				tipView.setTranslationY(((46 - fraction * 20) / 3.0f) * TIP_OFFSET);
				float alpha = (49 - fraction * 20) / 3.0f;
				tipView.setAlpha(alpha);
			}
		} else if (fraction_ <= 2.6) {
			if (countView != null) {
				float alpha = (fraction * 20 - 49) / 3.0f;
				countView.setAlpha(alpha);
			}
		}

		if (container != null) {
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			if (layoutParams != null) {
				int width = ringWidth;
				// Mirror of the intro: at f = 2.3 the value is ringWidth, and at 2.6 it is
				// containerWidth. With 60 and 16 px, f = 2.45 gives (1078 + 416 − 1380)/3 = 38.
				layoutParams.width = (int) ((containerWidth - width) * 10 * fraction + (width * 26 - containerWidth * 23)) / 3;
			}
			container.setLayoutParams(layoutParams);
		}
	}


	@Override
	public void stopAnimation() {
		if (isAnimRunning()) {
			animator.cancel();
		}
		// Once this is null, startAnimation does nothing and isAnimRunning stays false.
		animator = null;
	}

	@Override
	public void startAnimation() {
		if (animator != null && !animator.isRunning()) {

			// Widths are read at start as the interpolation ends. The run is skipped when the
			// container is narrower than the ring.
			containerWidth = container.getWidth();
			ringWidth = progressBar.getWidth();
			// Reset so the end listener shows 0 unless setProgress is called during the run.
			progress = 0;
			if (containerWidth >= ringWidth) {
				animator.start();
			}
		}
	}


	/**
	 * 隐藏白点 , 不登录的情况
	 *
	 * @param dotHidden
	 */
	@Override
	public void setDotHidden(boolean dotHidden) {
		if (dotHidden) {
			if (dotView != null) {
				dotView.setVisibility(INVISIBLE);
			}
		} else {
			if (dotView != null) {
				dotView.setVisibility(VISIBLE);
			}
		}
		// Also refreshes the count text for the current login state.
		updateCountHint();
	}


	/**
	 * 当前进度
	 *
	 * @param progress
	 */
	@Override
	public void setProgress(int progress) {
		if (progressBar != null) {
			this.progress = progress;
			// During the animation only the field changes; the end listener applies it.
			if (!isAnimRunning()) {
				progressBar.setRingProgress(progress);
			}
		}
	}


	public static void callAnimateOutro(AnimProgressLayout animProgressLayout, float fraction) {
		animProgressLayout.animateOutro(fraction);
	}

	public static void callAnimateIntro(AnimProgressLayout animProgressLayout, float fraction) {
		animProgressLayout.animateIntro(fraction);
	}


	@Override
	public int getAnimDuration() {
		return ANIM_DURATION;
	}

	public static boolean isAnimating(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.isAnimRunning();
	}

	private boolean isAnimRunning() {
		return animator != null && animator.isRunning();
	}


	public static View getDotView(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.dotView;
	}


	public static View.OnClickListener getClickListener(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.clickListener;
	}

	public static LinearLayout getContainer(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.container;
	}

	public static TextView getCountView(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.countView;
	}

	public static int getCurTipCount(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.curTipCount;
	}

	public static TextView getTipView(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.tipView;
	}

	public static int getProgress(AnimProgressLayout animProgressLayout) {
		return animProgressLayout.progress;
	}


	/**
	 * 设置动画提示文字
	 *
	 * @param progressStr
	 */
	@Override
	public void setAnimTipStr(String progressStr) {
		if (tipView != null) {
			tipView.setText(progressStr);
		}
	}


	@Override
	public void setCurTipCount(int count) {
		// A repeated count triggers no text update.
		if (this.curTipCount != count) {
			this.curTipCount = count;
			updateCountHint();
		}
	}

	/**
	 * app 主题改变
	 *
	 * @param ignored 不需要
	 */
	@Override
	public void onThemeChanged(String ignored) {
		//否者应该在主线程中执行
		if (Looper.myLooper() != Looper.getMainLooper()) {
			LOG.D("", "Thread is " + Thread.currentThread().toString());
		} else if (nightMode != PluginRely.getEnableNight()) {
			nightMode = PluginRely.getEnableNight();
			applyRingColors();
			applyDotBackground();
			applyCountBackground();
			applyTextColor(tipView);
		}
	}


}
