/*
 * Builds the form parameters for the two password calls from the stored account and device, signs
 * them, and posts them with HttpRequest. The response callback turns each string or error event
 * into exactly one Listener.onResult call.
 */
package app.login;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import gc.HttpCallback;
import gc.HttpRequest;

/**
 * Sets a new password (after a code check: the code login signed the user in) or changes it with
 * the old one. The answer is {"code":0,"msg":""}; listener gets it on the request's thread.
 */
public class PasswordRequest {

    public interface Listener {
        void onResult(boolean success, int code, String msg);
    }

    public void setPassword(String password, boolean isForget, Listener listener) {
        Map<String, String> params = baseParams();
        params.put("password", password);
        // The backend gets the forgot-password flag as the text "1" or "0", not as a boolean.
        params.put("isForget", isForget ? "1" : "0");
        send(URL.URL_ACCOUNT_SET_PWD, params, listener);
    }

    public void changePassword(String oldPassword, String newPassword, Listener listener) {
        Map<String, String> params = baseParams();
        params.put("oldPassword", oldPassword);
        params.put("password", newPassword);
        send(URL.URL_ACCOUNT_CHANGE_PWD, params, listener);
    }

    /**
     * Every call starts from the current account name and token, so a request made while signed
     * out sends whatever Account returns for them.
     */
    private static Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userName", Account.getInstance().getUserName());
        params.put("token", Account.getInstance().getUserKen());
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("imei", DeviceInfor.getIMEI());
        return params;
    }

    private static void send(String url, Map<String, String> params, final Listener listener) {
        // Must come after every put: the signature covers only the params present at this moment,
        // so a param added later would go unsigned.
        PreferenceStore.addCommonParams(params);
        new HttpRequest(new HttpCallback() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                // With no listener the answer is dropped unread.
                if (listener == null) {
                    return;
                }
                // Events other than a string body or an error are ignored, so the listener hears
                // nothing for them.
                if (eventType == EVENT_STRING) {
                    try {
                        JSONObject obj = new JSONObject((String) data);
                        // getInt throws when "code" is missing or not a number, landing in the
                        // catch below; for example {"code":0,"msg":""} gives onResult(true, 0,
                        // ""), {"code":7,"msg":"x"} gives onResult(false, 7, "x"), and plain text
                        // gives onResult(false, -1, null).
                        int code = obj.getInt("code");
                        listener.onResult(code == 0, code, obj.optString("msg"));
                    } catch (Exception e) {
                        listener.onResult(false, -1, null);
                    }
                } else if (eventType == EVENT_ERROR) {
                    listener.onResult(false, -1, null);
                }
            }
        }).send(URL.appendURLParamNoSign(url), params);
    }
}
