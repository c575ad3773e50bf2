/*
 * Registers the device with Umeng push, keeps the device token it gets and uses that token for the
 * backend bind and a local enabled flag. register() starts the SDK call, and its success callback
 * stores the token, sets ready and replays any enable or disable request that came in earlier. It
 * then tells PushManager and PushReporter. setAlias() works only after ready and reports whether
 * the bind succeeded to MultiPushAgent.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.thirdplatform.push.PushAgent2;
import com.torbedor.iReader.thirdplatform.push.PushConfigs;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.thirdplatform.push.PushReporter;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

import message.api.ActionCallback;

/**
 * Umeng push, the channel for any device and the last fallback: it has no agent after it. Enable
 * and disable requests are held until the device token arrives.
 */
public class UmengPushAgent extends PushAgent2 {
    private String token;
    private boolean ready;
    private boolean pendingEnable;
    private boolean pendingDisable;
    private boolean enabled;

    @Override
    public void register(final Context context) {
        // Once a token has arrived, further calls do nothing; before that, each call starts
        // another SDK registration.
        if (ready) {
            return;
        }
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Only the first non-empty token counts, and later or empty callbacks change
                // nothing.
                if (ready || TextUtils.isEmpty(deviceToken)) {
                    return;
                }
                token = deviceToken;
                ready = true;
                // A pending disable wins over a pending enable.
                if (pendingDisable) {
                    disablePush(context);
                } else if (pendingEnable) {
                    enablePush(context);
                }
                PushManager.getInstance().onAgentRegistered();
                PushReporter.getInstance().reportPushStatus();
            }

            // A failed registration leaves ready false, so enable and disable requests stay
            // pending until a later register() succeeds.
            @Override
            public void onFailure(String code, String errInfo) {
            }
        });
    }

    @Override
    public void setAlias(Context context, String id) {
        // Before a token exists, no bind is sent and MultiPushAgent is not told anything.
        if (!ready) {
            return;
        }
        // The device token is bound, not the id.
        PreferenceStore.getInstance().bindPushToken(getAppKey(), token, getPlatformName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object result) {
                MultiPushAgent.getInstance().setAliasBound(UmengPushAgent.this, true);
            }

            @Override
            public void onActionFailed(Object error) {
                MultiPushAgent.getInstance().setAliasBound(UmengPushAgent.this, false);
            }
        });
    }

    @Override
    public void enablePush(Context context) {
        if (!ready) {
            // The request is only remembered here; the register success callback replays it.
            pendingEnable = true;
            return;
        }
        pendingEnable = false;
        enabled = true;
    }

    @Override
    public void disablePush(Context context) {
        if (!ready) {
            pendingDisable = true;
            return;
        }
        pendingDisable = false;
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getAppKey() {
        return PushConfigs.getConfig("UMENG_APPKEY");
    }

    @Override
    public String getPlatformName() {
        return "umeng";
    }

    @Override
    public int getPlatformId() {
        return 1;
    }
}
