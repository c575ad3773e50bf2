/*
 * Base FrameLayout for the gold progress widget. Each constructor reaches the three-argument one,
 * which calls init. The other methods are no-op defaults, or they delegate: startTipAnimation to
 * startAnimation, getHideDelay to getAnimDuration, cancel to stopAnimation.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseAnimProgressLayout extends FrameLayout {

	/**
	 * Read by a subclass's own click handling; it is not registered with setOnClickListener here.
	 */
	public View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public BaseAnimProgressLayout(@NonNull Context context) {
		this(context, null);
	}

	public BaseAnimProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseAnimProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// init runs inside this constructor, before subclass field initializers, so a subclass
		// field given an initializer would overwrite what init set.
		init(context);
	}

	public abstract void init(Context context);

	public void stopAnimation() {
	}

	public void startAnimation() {
	}

	public void setDotHidden(boolean dotHidden) {
	}

	public void setProgress(int progress) {
	}

	private void updateCountHint() {
	}

	public void onThemeChanged(String theme) {
	}

	public void setAnimTipStr(String str) {
	}

	public void setCurTipCount(int curTipCount) {
	}

	public int getAnimDuration() {
		return 0;
	}

	/** Plays the tip animation (the award text set by setAnimTipStr). */
	public void startTipAnimation() {
		startAnimation();
	}

	/** How long to wait before hiding the layout once all timing is done. */
	public int getHideDelay() {
		return getAnimDuration();
	}

	/**
	 * Only stored by updateLoginState; nothing here reads it.
	 */
	public boolean loginSuccess;

	public void updateLoginState(boolean loginSuccess) {
		this.loginSuccess = loginSuccess;
	}

	public void cancel() {
		stopAnimation();
	}

}
