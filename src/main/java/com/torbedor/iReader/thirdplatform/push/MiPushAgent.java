/*
 * Registers with the Xiaomi push client, but only in the process flagged isSpeedProcess, and
 * reports results to PushManager and PushReporter. Enable and disable requests made before
 * registration are stored as pending flags and replayed once the register listener reports
 * success; disable takes priority. setAlias needs two independent confirmations, the Xiaomi alias
 * callback and the alias upload to PushReporter. Success is reported only when the second of these
 * arrives, and aliasCallbackDone and aliasServerDone are the shared state that tracks this.
 * createAgent returns an UmengPushAgent.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.thirdplatform.push.service.SubMIMessageReceiver;

import app.push.UmengPushAgent;

public class MiPushAgent extends PushAgent2 {

	private static final String APP_ID = "YOUR_MI_APP_ID";
	private static final String APP_KEY = "YOUR_MI_APP_KEY";

	private static final String LOG_TAG = "push_MIPushAgent";

	private String regId;
	private boolean registered = false;

	private boolean enablePending = false;
	private boolean disablePending = false;

	@Override
	public PushAgent2 createAgent() {
		return new UmengPushAgent();
	}

	@Override
	public void register(Context context) {
		if (!IreaderApplication.isSpeedProcess) {
			return;
		}
		// Installed before registerPush so the registration result is delivered to this listener.
		SubMIMessageReceiver.setOnRegisterListener(new SubMIMessageReceiver.OnRegisterListener() {
			@Override
			public void onRegister(long code, String regID) {
				// Success needs code 0 and a non-empty id; any other result goes to
				// onRegisterFailed.
				if (code == 0L && !TextUtils.isEmpty(regID)) {

					regId = regID;

					registered = true;


					// If both were requested before registration, only the disable request is
					// replayed.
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
		});
		MiPushClient.registerPush(context, APP_ID, APP_KEY);
		// Every method of this logger is empty, so output from the Xiaomi SDK is discarded.
		Logger.setLogger(context, new LoggerInterface() {
			@Override
			public void setTag(String tag) {

			}

			@Override
			public void log(String content, Throwable t) {

			}

			@Override
			public void log(String content) {

			}
		});
	}

	private boolean aliasServerDone;
	private boolean aliasCallbackDone;

	@Override
	public void setAlias(final Context context, String id) {
		// Before registration this returns without reporting any alias result to PushManager.
		if (!registered) {
			return;
		}

		// Both flags are reset on each call. Whichever confirmation arrives first sets its own
		// flag, and the second one reports success.
		aliasCallbackDone = false;
		aliasServerDone = false;

		SubMIMessageReceiver.setOnSetAliasListener(new SubMIMessageReceiver.OnSetAliasListener() {
			@Override
			public void onSetAlias(long code, String regID) {
				if (code != 0) {
					PushManager.getInstance().onAliasResult(MiPushAgent.this, false);
				} else {
					if (aliasServerDone) {
						PushManager.getInstance().onAliasResult(MiPushAgent.this, true);
					} else {
						aliasCallbackDone = true;
					}
				}
			}
		});
		boolean needSetAlias = true;
		// Keeps an alias equal to id and unsets every other. For example, with aliases {"a","b"}
		// and id "b", "a" is unset, setAlias is skipped and the local side counts as done, so the
		// upload's success alone reports true.
		for (String aliancache : MiPushClient.getAllAlias(context)) {
			if (aliancache.equals(id)) {
				needSetAlias = false;
				aliasCallbackDone = true;
			} else {
				MiPushClient.unsetAlias(context, aliancache, "iReader");
			}
		}
		if (needSetAlias) {
			MiPushClient.setAlias(context, id, "iReader");
		}

		PushReporter.getInstance().uploadAlias(getAppKey(), id, getPlatformName(),
				new ActionCallback<Object>() {
					@Override
					public void onActionFailed(Object obj) {
						// A failure from either side reports false immediately, whatever the other
						// side's state.
						PushManager.getInstance().onAliasResult(MiPushAgent.this, false);
					}

					@Override
					public void onActionSuccess(Object obj) {
						if (aliasCallbackDone) {
							PushManager.getInstance().onAliasResult(MiPushAgent.this, true);
						} else {
							aliasServerDone = true;
						}
					}
				});
	}

	@Override
	public void enablePush(Context context) {
		if (!registered) {
			enablePending = true;
			return;
		}
		enablePending = false;
		MiPushClient.enablePush(context);
	}

	@Override
	public void disablePush(Context context) {
		if (!registered) {
			disablePending = true;
			return;
		}
		MiPushClient.disablePush(context);
	}

	@Override
	public String getAppKey() {
		return APP_KEY;
	}

	@Override
	public String getPlatformName() {
		return "xiaomi";
	}

	@Override
	public int getPlatformId() {
		return 11;
	}
}
