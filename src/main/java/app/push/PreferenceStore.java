package app.push;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.thirdplatform.push.PushHelper;
import com.torbedor.iReader.thirdplatform.push.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import message.api.ActionCallback;
import message.api.ApiRequest;
import message.api.MessageApi;

/**
 * Push state kept with the backend: binding a platform's push token to this device, and syncing
 * after a registration or an agent switch.
 */
public class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private final MessageApi api = new MessageApi();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    /**
     * Records the push switch and asks the current agent to bind itself; MultiPushAgent drops the
     * request once the agent has reported a successful bind.
     */
    public void syncPushInfo() {
        PushHelper.getInstance().updatePushSwitch(ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage ? 1 : 0);
        MultiPushAgent.getInstance().bindAlias(APP.getAppContext(), UserLoginHelper.getDeviceId());
    }

    /** Posts the token with its platform and app key; the callback hears the server's answer. */
    public void bindPushToken(String appKey, String token, String platform, ActionCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey == null ? "" : appKey);
        params.put("pushToken", token == null ? "" : token);
        params.put("platform", platform == null ? "" : platform);
        params.put("deviceId", UserLoginHelper.getDeviceId());
        api.sendWithParams(ApiRequest.PATH_INIT, params, callback);
    }
}
