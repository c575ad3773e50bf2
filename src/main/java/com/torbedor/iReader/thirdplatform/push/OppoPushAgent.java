/*
 * Registers with the Heytap push SDK, but only in the isSpeedProcess process. Unsupported devices
 * and non-zero result codes are reported through onRegisterFailed. On success it replays any
 * enable or disable request made before registration. Enabling and disabling map to the SDK's
 * resume and pause, each followed by a status query. setAlias uploads the registration token
 * through PushReporter and passes the upload result to PushManager. The static
 * requestPermissionIfNeeded asks the SDK for notification permission at most once while the class
 * is loaded.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.message.data.ActionCallback;

import config.AppConfig;

public class OppoPushAgent extends PushAgent2 {

	private static final String APP_KEY = "YOUR_OPPO_APP_KEY";
	private static final String APP_SECRET = "YOUR_OPPO_APP_SECRET";

	private static final String LOG_TAG = "push_OPPOPushAgent";

	private String regId;
	private boolean registered = false;

	public static boolean permissionEnabled = false;

	private boolean enablePending = false;
	private boolean disablePending = false;

	private static boolean permissionRequested = false;
	private static boolean permissionRequestSent = false;

	/**
	 * Requests permission only when AppConfig.current is null, no request has been sent yet and
	 * permissionEnabled is true. permissionEnabled is public and static, so code outside this
	 * class decides it.
	 */
	public static void requestPermissionIfNeeded() {
		if (AppConfig.current != null) {
			return;
		}
		if (permissionRequestSent) {
			return;
		}
		if (!permissionEnabled) {
			return;
		}
		HeytapPushManager.requestNotificationPermission();
		permissionRequestSent = true;
	}

	@Override
	public PushAgent2 createAgent() {
		return new PushAgentV2();
	}

	@Override
	public void register(final Context context) {
		// Once a token has been obtained, later calls do nothing.
		if (registered) {
			return;
		}
		if (!IreaderApplication.isSpeedProcess) {
			return;
		}
		HeytapPushManager.init(context, false);

		// On a device without push support, registration is abandoned and counted as a failure.
		if (!HeytapPushManager.isSupportPush(context)) {
			onRegisterFailed();
			return;
		}

		HeytapPushManager.register(context.getApplicationContext(), APP_KEY, APP_SECRET, new ICallBackResultService() {
			@Override
			public void onRegister(int code, String token, String miniProgramPkgName, String miniProgramVersion) {
				// Callbacks after the first success are ignored, so pending requests are replayed
				// and onAgentRegistered is reported only once.
				if (registered) return;
				if (code == 0) {

					regId = token;

					registered = true;

					// Disable wins if both were requested before registration.
					if (disablePending) {
						disablePush(context);
					} else if (enablePending) {
						enablePush(context);
					} else {
						HeytapPushManager.getPushStatus();
					}

					PushManager.getInstance().onAgentRegistered();

					PushReporter.getInstance().reportPushStatus();
				} else {
					onRegisterFailed();
				}
			}

			@Override
			public void onUnRegister(int code, String arg1, String arg2) {
			}

			@Override
			public void onSetPushTime(int code, String arg1) {
			}

			@Override
			public void onGetPushStatus(int code, int arg1) {
			}

			@Override
			public void onGetNotificationStatus(int code, int arg1) {
			}

			@Override
			public void onError(int i, String s, String s1, String s2) {

			}
		});
	}

	@Override
	public void setAlias(final Context context, String id) {
		if (!registered) {
			return;
		}
		// Uploads the token obtained in register, not the id argument. There is no SDK-side alias
		// step here, so the upload result alone decides the outcome.
		PushReporter.getInstance().uploadAlias(getAppKey(), regId, getPlatformName(),
				new ActionCallback<Object>() {
					@Override
					public void onActionFailed(Object obj) {
						PushManager.getInstance().onAliasResult(OppoPushAgent.this, false);
					}

					@Override
					public void onActionSuccess(Object obj) {
						PushManager.getInstance().onAliasResult(OppoPushAgent.this, true);
					}
				});
	}

	@Override
	public void enablePush(Context context) {
		if (!registered) {
			enablePending = true;
			return;
		}
		// Clears the pending flag, so the registration callback will not repeat this request.
		enablePending = false;
		HeytapPushManager.resumePush();
		HeytapPushManager.getPushStatus();
		permissionRequested = true;
		// Enabling push is where the notification permission prompt is triggered, subject to the
		// checks in requestPermissionIfNeeded.
		requestPermissionIfNeeded();
	}

	@Override
	public void disablePush(Context context) {
		if (!registered) {
			disablePending = true;
			return;
		}
		disablePending = false;
		HeytapPushManager.pausePush();
		HeytapPushManager.getPushStatus();
	}

	@Override
	public String getAppKey() {
		return APP_KEY;
	}

	@Override
	public String getPlatformName() {
		return "oppo";

	}

	@Override
	public int getPlatformId() {
		// Numeric platform id; the Xiaomi agent uses 11.
		return 10;
	}
}
