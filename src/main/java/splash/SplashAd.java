/*
 * Base for splash ads bound to an activity, a position id and a container view. tryShow calls
 * prepareAd, and then showAd if canShowNow allows it. scheduleShow queues MSG_SHOW on the handler,
 * which calls the listener's onTimeUp when the delay expires. Any other message goes to onMessage.
 */
package splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import java.util.Map;

import adconfig.AdConfig;

import adbase.BaseAd;

public abstract class SplashAd extends BaseAd {
	public Activity activity;
	public ViewGroup container;
	public String posId;

	public Handler handler;

	public static final int MSG_SHOW = 100;
	public static final int MAX_DELAY = 9999999;

	public SplashAd(Activity activity, String posId, ViewGroup container, AdConfig config) {
		super(config);
		this.posId = posId;
		this.activity = activity;
		this.container = container;
		initHandler();
	}

	private void initHandler() {
		// A no-argument Handler binds to the looper of the constructing thread, so a SplashAd must
		// be built on a thread that has one.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_SHOW:
						if (adListener != null) {
							adListener.onTimeUp();
						}
						break;
					default:
						onMessage(msg);
						break;
				}
			}
		};
	}

	public void onMessage(Message msg) {
	}

	public abstract void release();

	public abstract boolean prepareAd();

	public abstract void showAd();

	@Override
	public void fillReportParams(int type, Map<String, String> params) {
		params.put("adid", getAdId());
		params.put("posid", getPosId());
		params.put("type", String.valueOf(0));
	}

	@Override
	public Context getContext() {
		return activity;
	}

	/**
	 * For example, a configured 3000 returns 3000, while 0 returns MAX_DELAY.
	 */
	public int getDisplayDuration() {
		final int duration = config.getSplashInfo().getDisplaySetting().getDuration();
		//配置为0表示一直显示
		return duration == 0 ? MAX_DELAY : duration;
	}

	public void scheduleShow(int delay) {
		handler.sendEmptyMessageDelayed(MSG_SHOW, delay);
	}

	/**
	 * Returns true once prepareAd succeeds, even if canShowNow blocked showing; false means config
	 * is null or prepareAd failed.
	 */
	public boolean tryShow() {
		if (config == null || !prepareAd()) {
			return false;
		}
		if (canShowNow()) {
			showAd();
		}
		return true;
	}

	/**
	 * Always true here, so tryShow shows the ad immediately unless a subclass overrides this.
	 */
	public boolean canShowNow() {
		return true;
	}
}
