package app.login;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginStateStore;

import org.json.JSONObject;

/**
 * Takes the body of a successful login answer, stores the account it names and reports to the
 * callback. Body keys: userName, userId, token, userType, nick, avatar, phone, tk (token data),
 * zyeid, and optionally type and url for a follow-up step.
 */
public class DelayHandler {

    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_NICK = "nick";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_TOKEN_DATA = "tk";
    public static final String KEY_ZYEID = "zyeid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";

    public AppInfoUtils callback;

    public void setCallback(AppInfoUtils callback) {
        this.callback = callback;
    }

    public void parseBody(JSONObject body) {
        String userName = body.optString(KEY_USER_NAME);
        String token = body.optString(KEY_TOKEN);
        // Without a name and token there is no account to store.
        boolean success = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token);
        if (success) {
            String phone = body.optString(KEY_PHONE);
            Account.getInstance().updateAccountBasic(body.optString(KEY_USER_ID), token,
                    body.optString(KEY_AVATAR), userName, body.optString(KEY_USER_TYPE),
                    body.optString(KEY_NICK), body.optString(KEY_TOKEN_DATA), phone,
                    body.optString(KEY_ZYEID, null));
            LoginStateStore.setLoginState(1);
        }
        AppInfoUtils cb = callback;
        if (cb != null) {
            cb.onResult(success, body.optInt(KEY_TYPE, 0), body.optString(KEY_URL, ""));
        }
    }

    public void cancel() {
        AppInfoUtils cb = callback;
        callback = null;
        if (cb != null) {
            cb.onCancel();
        }
    }
}
