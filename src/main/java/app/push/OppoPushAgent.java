/*
 * Registers with the Heytap push SDK and reports to the shared MultiPushAgent. register
 * initialises the SDK, falls back at once if push is unsupported, and otherwise waits for
 * onRegister, which stores the token, replays any pending enable or disable and notifies
 * MultiPushAgent. A failed registration code also falls back. Enabling push asks for notification
 * permission at most once per process, gated by two static flags and by the bookshelf being shown.
 */
package app.push;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import message.api.ActionCallback;

/** OPPO推送的Agent实现
 */
public class OppoPushAgent extends PushAgent2 {
    private static final String TAG = "push_OPPOPushAgent";
    private static final String APP_ID = "OPPO_APP_ID_PLACEHOLDER";
    private static final String APP_KEY = "OPPO_APP_KEY_PLACEHOLDER";
    /**
     * Static, so they outlive agent instances in the process: pushResumed is set by enablePush,
     * and permissionRequested blocks a second request.
     */
    private static boolean pushResumed;
    private static boolean permissionRequested;
    private String token;
    private boolean ready = false;
    private boolean pendingEnable = false;
    private boolean pendingDisable = false;

    /**
     * Requests only when push has been resumed, no request was made yet and the bookshelf is on
     * screen; afterwards every call does nothing.
     */
    public static void requestNotificationPermission() {
        if (pushResumed && !permissionRequested && ActivityBookShelf.isShelfShown()) {
            HeytapPushManager.requestNotificationPermission();
            permissionRequested = true;
        }
    }

    @Override
    public PushAgent2 createAgent() {
        return new OppoLegacyPushAgent();
    }

    @Override
    public void register(Context context) {
        // Skips registration once ready and in any process other than the main one.
        if (ready) {
            return;
        }
        if (!APP.isMainProcess()) {
            return;
        }
        HeytapPushManager.init(context, false);
        // Only a device that supports push registers; any other goes straight to the fallback
        // agent.
        if (HeytapPushManager.isSupportPush()) {
            HeytapPushManager.register(context.getApplicationContext(),
                    APP_ID,
                    APP_KEY,
                    new ICallBackResultService() {
                        @Override
                        public void onRegister(int code, String token) {
                            // Returns once ready, so a repeated callback cannot replay requests or
                            // trigger a fallback again.
                            if (ready) {
                                return;
                            }
                            if (code == 0) {
                                OppoPushAgent.this.token = token;
                                ready = true;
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
                            } else {
                                switchToFallback();
                            }
                        }

                        @Override
                        public void onUnRegister(int i) {
                        }

                        @Override
                        public void onSetPushTime(int i, String s) {
                        }

                        @Override
                        public void onGetPushStatus(int code, int status) {
                        }

                        @Override
                        public void onGetNotificationStatus(int code, int status) {
                        }
                    });
        } else {
            switchToFallback();
        }
    }

    @Override
    public void bindAlias(Context context, String account){
        if (!ready) {
            return;
        }
        // Sends the token from onRegister with APP_ID as the key, since getAppKey returns APP_ID.
        PreferenceStore.getInstance().bindPushToken(getAppKey(), token, getPlatformName(), new ActionCallback<Object>() {
            @Override
            public void onActionFailed(Object resp) {
                MultiPushAgent.getInstance().setAliasBound(OppoPushAgent.this, false);
            }

            @Override
            public void onActionSuccess(Object resp) {
                MultiPushAgent.getInstance().setAliasBound(OppoPushAgent.this, true);
            }
        });
    }

    @Override
    public void enablePush(Context context){
        if (!ready) {
            pendingEnable = true;
            return;
        }
        // The pending flag is cleared once the request really runs.
        pendingEnable = false;
        HeytapPushManager.resumePush();
        HeytapPushManager.getPushStatus();
        // Stays set after disablePush, so a later permission request can still fire.
        pushResumed = true;
        OppoPushAgent.requestNotificationPermission();
    }

    @Override
    public void disablePush(Context context){
        if (!ready) {
            pendingDisable = true;
            return;
        }
        pendingDisable = false;
        HeytapPushManager.pausePush();
        HeytapPushManager.getPushStatus();
    }

    @Override
    public String getAppKey() {
        // The key reported to PreferenceStore is the app id, not APP_KEY.
        return APP_ID;
    }

    @Override
    public String getPlatformName() {
        return "oppo";
    }

    @Override
    public int getPlatformCode() {
        return 10;
    }
}
