/*
 * Sets up KsAdSDK lazily and hands out its load manager. buildConfig fills an SdkConfig with the
 * app id, the app name and a KsCustomController that decides which device data the SDK may use.
 * init starts the SDK once, but only above API 19 and after the user accepts the privacy terms.
 * get calls init with the application context on first use.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

/**
 * 快手广告 管理类
 */
public class KsAdManagerHolder {

	/**
	 * Set only after KsAdSDK.init returns inside init, and never reset.
	 */
	public static boolean	isInit;
	public static final String TAG = "KsAdManagerHolder";
	public static final String APP_ID = "YOUR_KS_APP_ID";
	public static SdkConfig buildConfig(Context context) {
		return new SdkConfig.Builder()
				.appId(getAppId())
				.appName(getAppName(context))
				.showNotification(true)
				.debug(false)
				.customController(new KsCustomController() {

					@Override
					public boolean canUsePhoneState() {
						return false;
					}

					@Override
					public String getImei() {
						return "";
					}

					@Override
					public boolean canUseStoragePermission() {
						return false;
					}

					@Override
					public boolean canUseOaid() {
						return true;
					}

					@Override
					public boolean canUseMacAddress() {
						return false;
					}

					@Override
					public boolean canUseNetworkState() {
						return true;
					}

					@Override
					public String getAndroidId() {
						return DeviceInfor.getAndroidId();
					}

					@Override
					public String getOaid() {
						return DeviceInfor.getOaid();
					}
					@Override
					public boolean canReadLocation() {
						return false;
					}

					@Override
					public boolean canReadInstalledPackages() {
						return true;
					}

					@Override
					public List<String> getInstalledPackages() {
						return null;
					}

					@Override
					public String[] getImeis() {
						return null;
					}

					@Override
					public Location getLocation() {
						return null;
					}

					@Override
					public String getMacAddress() {
						return "";
					}
				})
				.build();
	}

	/**
	 * Throws when there is no application context. Otherwise init may still decline, for the API
	 * level or missing privacy consent, and the load manager is returned either way.
	 */
	public static KsLoadManager get() {
		if (!isInit) {
			Context ctx = APP.getAppContext();
			if (ctx == null) {
				throw new RuntimeException("KsAdSdk is not init, please check.");
			}
			init(ctx);
		}
		return KsAdSDK.getLoadManager();
	}

	public static String getAppId(){
		return APP_ID;
	}

	public static String getAppName(Context context) {
		// Starts from the app_name string and replaces it with the package name when the lookup
		// succeeds. A missing package is logged, and any other exception is ignored, keeping the
		// string.
		String appName = context.getResources().getString(R.string.app_name);
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appName = packageInfo.packageName;
		}catch (PackageManager.NameNotFoundException e) {
			LOG.e(e);
		}catch(Exception e) {
		}
		return appName;
	}

	/**
	 * 初始化KsAdSdk，需用户同意隐私协议后再初始化。
	 */
	public static void init(Context ctx) {
		// KITKAT is API 19, so this requires API 20 or higher.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			if (!isInit && MineRely.isAllowPrivacyAndAgreement()) {
				KsAdSDK.init(ctx, buildConfig(ctx));
				isInit = true;
			}
		}

	}

	public static boolean isInit() {
		return isInit;
	}

}
