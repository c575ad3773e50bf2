/*
 * Registers with the Xiaomi MiPush SDK and reports to the shared MultiPushAgent, falling back to
 * the agent from createAgent when registration fails. Results arrive through static listeners on
 * SubMIMessageReceiver, each installed just before the MiPushClient call whose result it receives.
 * Enable and disable requests made before the token arrives are remembered and replayed on
 * registration. An alias bind needs two confirmations, the SDK alias and the server bind, and two
 * flags record which finished first.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdplatform.push.service.SubMIMessageReceiver;

import message.api.ActionCallback;

/** 小米推送的Agent实现
 */
public class MiPushAgent extends PushAgent2 {
    private static final String TAG = "push_MIPushAgent";
    private static final String APP_ID = "MI_APP_ID_PLACEHOLDER";
    private static final String APP_KEY = "MI_APP_KEY_PLACEHOLDER";
    private String token;
    private boolean ready = false;
    private boolean pendingEnable = false;
    private boolean pendingDisable = false;
    /**
     * aliasSetDone means the server bind succeeded first; aliasSetOk means the SDK alias succeeded
     * first. Whichever callback comes second sees the other flag and reports success.
     */
    private boolean aliasSetDone;
    private boolean aliasSetOk;

    @Override
    public PushAgent2 createAgent() {
        return new UmengPushAgent();
    }

    @Override
    public void register(Context context) {
        if (!APP.isMainProcess()) {
            return;
        }
        SubMIMessageReceiver.setOnRegisterListener(new SubMIMessageReceiver.RegisterListener() {
            @Override
            public void onRegister(long code, String token) {
                // A nonzero code or an empty token counts as failure and switches to the fallback
                // agent.
                if (code != 0 || TextUtils.isEmpty(token)) {
                    switchToFallback();
                    return;
                }
                MiPushAgent.this.token = token;
                MiPushAgent.this.ready = true;
                // A pending disable takes priority over a pending enable.
                if (pendingDisable) {
                    disablePush(context);
                } else if (pendingEnable) {
                    enablePush(context);
                } else {
                    HeytapPushManager.getPushStatus();
                }
                MultiPushAgent.getInstance().onRegistered();
                PreferenceStore.getInstance().syncPushInfo();
            }
        });
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        // These empty handlers discard all SDK log output.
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

    @Override
    public void bindAlias(Context context, final String alias){
        if (!ready) {
            return;
        }
        // Cleared before each bind so flags left by an earlier bind cannot complete this one.
        aliasSetOk = aliasSetDone = false;
        SubMIMessageReceiver.setOnSetAliasListener(new SubMIMessageReceiver.SetAliasListener() {
            @Override
            public void onSetAlias(long code, String _alias) {
                if (code != 0) {
                    MultiPushAgent.getInstance().setAliasBound(MiPushAgent.this, false);
                } else {
                    // Example: if the server bind already succeeded, aliasSetDone is true and this
                    // SDK success completes the bind; otherwise aliasSetOk is left for the server
                    // callback.
                    if (aliasSetDone) {
                        MultiPushAgent.getInstance().setAliasBound(MiPushAgent.this, true);
                    } else {
                        aliasSetOk = true;
                    }
                }
            }
        });
        MiPushClient.setAlias(context, alias, "iReader");

        // The alias itself is sent here, where the other agents send their token.
        PreferenceStore.getInstance().bindPushToken(getAppKey(), alias, getPlatformName(), new ActionCallback<Object>() {
            @Override
            public void onActionFailed(Object resp) {
                // A failure from either side reports false at once, without waiting for the other.
                MultiPushAgent.getInstance().setAliasBound(MiPushAgent.this, false);
            }

            @Override
            public void onActionSuccess(Object resp) {
                if (aliasSetOk) {
                    MultiPushAgent.getInstance().setAliasBound(MiPushAgent.this, true);
                } else {
                    aliasSetDone = true;
                }
            }
        });
    }

    @Override
    public void enablePush(Context context){
        if (!ready) {
            pendingEnable = true;
            return;
        }
        pendingEnable = false;
        MiPushClient.enablePush(context);
    }

    @Override
    public void disablePush(Context context){
        if (!ready) {
            pendingDisable = true;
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
    public int getPlatformCode() {
        return 11;
    }
}
