/*
 * Registers the app with HMS Push and reports the outcome to the shared MultiPushAgent. register
 * asks for a token on a background thread, using the app id from the AGConnect config. An empty
 * token or an ApiException hands control to the agent from createAgent through switchToFallback.
 * Until a token is held, enablePush and disablePush only record a pending request, which register
 * replays once ready is set. bindAlias sends the token to PreferenceStore and reports the result
 * with setAliasBound.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdplatform.push.MiPushAgent;

import message.api.ActionCallback;

/** 华为推送的Agent实现
 */
public class HuaweiPushAgent extends PushAgent2 {
    private static final String TAG = "push_HMSPushAgent";
    /**
     * Set by the token constructor or by a successful register; while false, bindAlias does
     * nothing and enable or disable calls are only recorded.
     */
    private boolean ready = false;
    /**
     * Requests made before a token arrived; register reads them right after it sets ready.
     */
    private boolean pendingEnable = false;
    private boolean pendingDisable = false;
    private String token;

    public HuaweiPushAgent(){
    }

    /**
     * Starts ready with a known token, so register returns at once and enable or disable act
     * immediately.
     */
    public HuaweiPushAgent(String token){
        this.token = token;
        ready = true;
    }

    @Override
    public PushAgent2 createAgent() {
        return new MiPushAgent();
    }

    @Override
    public String getAppKey() {
        // Reads client/api_key, while the token request in register reads client/app_id from the
        // same config.
        AGConnectServicesConfig options = AGConnectServicesConfig.fromContext(APP.getAppContext());
        String appId = options.getString("client/api_key");
        return appId;
    }

    @Override
    public String getPlatformName() {
        return "huawei";
    }

    @Override
    public int getPlatformCode() {
        return 9;
    }

    @Override
    public void register(Context context) {
        if (ready) {
            return;
        }
        if (!APP.isMainProcess()) {
            return;
        }

        // getToken returns the token synchronously, so it runs on a new thread; the replay, the
        // MultiPushAgent notice and the PreferenceStore sync after it also run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AGConnectServicesConfig options = AGConnectServicesConfig.fromContext(context);
                    String appId = options.getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (TextUtils.isEmpty(token)) {
                        switchToFallback();
                    } else {
                        HuaweiPushAgent.this.token = token;
                        ready = true;
                        // A pending disable wins: if both were requested before the token came,
                        // only disablePush runs.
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
                } catch (ApiException e) {
                    switchToFallback();
                }
            }
        }).start();
    }

    @Override
    public void bindAlias(Context context, String alias) {
        if (!ready) {
            return;
        }
        // Sends the token, not the alias argument, with this agent's key and name; MultiPushAgent
        // keeps the result only while this agent is still the current one.
        PreferenceStore.getInstance().bindPushToken(getAppKey(), token, getPlatformName(), new ActionCallback<Object>() {
            @Override
            public void onActionFailed(Object resp) {
                MultiPushAgent.getInstance().setAliasBound(HuaweiPushAgent.this, false);
            }

            @Override
            public void onActionSuccess(Object resp) {
                MultiPushAgent.getInstance().setAliasBound(HuaweiPushAgent.this, true);
            }
        });
    }

    @Override
    public void enablePush(Context context) {
        if (!ready) {
            pendingEnable = true;
            return;
        }
        HmsMessaging.getInstance(context.getApplicationContext()).turnOnPush()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }

                });
    }

    @Override
    public void disablePush(Context context) {
        if (!ready) {
            pendingDisable = true;
            return;
        }
        HmsMessaging.getInstance(context.getApplicationContext()).turnOffPush()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }

                });
    }
}
