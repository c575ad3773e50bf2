/*
 * Sets up TTAdSdk lazily and hands out its TTAdManager. buildConfig assembles a TTAdConfig from
 * the app id, the package-derived app name and fixed display options. init starts the SDK once
 * after privacy consent. get calls init with the application context on first use.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

public class TTAdManagerHolder {

	public static boolean	isInit;
	public static final String TAG = "TTAdManagerHolder";

	public static final String APP_ID = "YOUR_TT_APP_ID";
	public static TTAdConfig buildConfig(Context context) {
		return new TTAdConfig.Builder()
			.appId(getAppId())
			.useTextureView(true) //使用TextureView控件播放视频
			.appName(getAppName(context))
			.titleBarTheme(1)
			.allowShowNotify(true) //是否允许sdk展示通知栏提示
			.allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
			.directDownloadNetworkType() //允许直接下载的网络状态集合
			.supportMultiProcess(false) //是否支持多进程
			.build();
	}

	/**
	 * Throws when there is no application context. If init declines for lack of consent, the
	 * manager is still returned.
	 */
	public static TTAdManager get() {
		if (!isInit) {
			Context ctx = APP.getAppContext();
			if (ctx == null) {
				throw new RuntimeException("TTAdSdk is not init, please check.");
			}
			init(ctx);
		}
		return TTAdSdk.getAdManager();
	}


	public static String getAppId() {
		return APP_ID;
	}

	/**
	 * Prefers the package name. When the package lookup fails, it turns on error monitoring and
	 * falls back to the app_name string.
	 */
	public static String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appName = packageInfo.packageName;
		}catch (PackageManager.NameNotFoundException e){
			LOG.enableErrMonitor();
			appName = context.getResources().getString(R.string.app_name);
		}

		return appName;
	}

	public static void init(Context ctx) {
		// isInit becomes true as soon as TTAdSdk.init has been called. The callbacks only log
		// success or failure with its code and message, so the outcome does not change the flag.
		if (!isInit && MineRely.isAllowPrivacyAndAgreement()) {
			TTAdSdk.init(ctx, buildConfig(ctx), new TTAdSdk.InitCallback() {
				@Override
				public void fail(int code, String msg) {
					LOG.I(TAG, "CSJ 初始化失败 " + code + "," + msg);
				}
				@Override
				public void success() {
					LOG.I(TAG, "CSJ 初始化成功");
				}
			});
			isInit = true;
		}
	}

	public static boolean isInit() {
		return isInit;
	}

}
