/*
 * Shows a splash ad only from material already cached on disk. prepareAd looks up the file for the
 * configured material and either sets a decoded bitmap as the container background (type 0) or
 * adds an AnimImageView playing it (type 2). showAd then starts the display timer from SplashAd,
 * fades the container in, notifies the listener and records the show. A tap on the container
 * reports the click action and dismisses the ad.
 */
package splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TableLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.widget.anim.AnimImageView;

import java.io.File;

import adconfig.AdConfig;
import adconfig.AdMaterial;
import adconfig.ClickAction;

import admanager.AdManager;

import adutil.AdFileUtil;
import adutil.BitmapUtil;
import adutil.ViewUtil;

import animdrawable.AnimDrawable;
import animdrawable.AnimFinishListener;

public class LocalSplashAd extends SplashAd {

	public LocalSplashAd(Activity activity, String posId, ViewGroup container, AdConfig config) {
		super(activity, posId, container, config);
	}

	/**
	 * The click is reported only when an action exists with a non-zero type and a non-empty URL;
	 * dismissAfterClick and tracking run on every tap regardless.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			ClickAction action = config.getClickInfo().getAction();
			if (action != null && adListener != null && action.getType() != 0 && !TextUtils.isEmpty(action.getUrl())) {
				adListener.onAdClick(action.getType(), action.getUrl());
			}
			dismissAfterClick();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	@Override
	public boolean prepareAd() {
		//检查本地是否有广告下载
		boolean result = false;
		// Returns false when there is no material, no cached file, or a type other than 0 or 2;
		// nothing is downloaded here.
		AdMaterial ad = config.getSplashInfo().getMaterial();
		if (ad != null) {
			int type = ad.getType();
			File file = AdFileUtil.getCacheFile(ad.getUrl(), type);
			if ((file != null) && (file.exists())) {
				if (type == 0) {
					final Bitmap bitmap = BitmapUtil.decodeFile(file, Bitmap.Config.ARGB_8888, 0, 0);
					// On API 14 and above, ViewUtil.setBackgroundCompat is tried first, and
					// setBackgroundDrawable is used only when it returns false.
					if (Build.VERSION.SDK_INT >= 14) {
						if (!ViewUtil.setBackgroundCompat(container, new BitmapDrawable(bitmap))) {
							container.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					} else {
						container.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					container.setOnClickListener(clickListener);
					result = true;
				} else if (type == 2) {
					try {
						AnimDrawable mDrawable = new AnimDrawable(file);
						AnimImageView image = new AnimImageView(activity);
						int totalDuration = mDrawable.getDuration();
						//当一个动画的播放时间小于flash页可显示时间，则重复播放多次
						boolean oneShot = (getDisplayDuration() / (totalDuration > 0 ? totalDuration : MAX_DELAY)) > 1;
						mDrawable.setOneShot(!oneShot);
						mDrawable.setFinishListener(new AnimFinishListener() {

							@Override
							public void onFinished() {
							}
						});
						image.setBackgroundDrawable(mDrawable);
						container.addView(image, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
						container.setOnClickListener(clickListener);
					} catch (Exception e) {

					}
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void showAd() {
		// A configured duration of 0 becomes MAX_DELAY, so onTimeUp then arrives only after
		// 9999999 milliseconds.
		scheduleShow(getDisplayDuration());
		container.setVisibility(View.VISIBLE);
		final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setFillAfter(true);
		// A 500 ms fade from fully transparent; setFillAfter keeps the container fully opaque once
		// it ends.
		anim.setDuration(500);
		container.setAnimation(anim);
		anim.start();
		if (adListener != null) {
			adListener.onShow(getDisplayDuration());
		}
		markShown();
		recordShow(AdManager.getInstance().getSession(), posId);
	}

	/**
	 * Does nothing; the views and listener set by prepareAd stay on the container.
	 */
	@Override
	public void release() {

	}
}
