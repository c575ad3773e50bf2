/*
 * Sends login and phone-account requests for several LoginType values and reports results to a
 * LocationUtils listener. login checks its input, calls reset, picks the endpoint and records
 * account and loginType. buildParams then assembles the body, and the shared httpCallback passes
 * the response to parseResponse. The code, msg, userId, loginToken, extraInfo, account and
 * loginType fields are inherited from PreferenceStore and shared by these steps. parseResponse
 * reads the loginType that login stored to decide how to finish. The listener, login source and
 * extra params are read during login, so they must be set before it is called.
 */
package app.login;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONObject;

import gc.HttpCallback;
import gc.HttpRequest;

public class LoginRequest extends PreferenceStore {

    /**
     * Sent as a "loginSource" parameter only when non-empty.
     */
    public String loginSource;
    public LocationUtils listener;
    public boolean isForget;
    public boolean silent;
    public HttpRequest request;
    /**
     * Merged after the type-specific fields, so an extra key replaces a type field of the same
     * name.
     */
    public Map<String, String> extraParams;
    public Map<String, String> loginParams;

    /**
     * One callback shared by every request this object sends. Both branches drop the event once
     * isCancelled is true, so a cancelled login never reaches the listener. A network error
     * reports code -1 with the current msg.
     */
    public HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onHttpEvent(int eventType, Object data) {
            if (eventType == EVENT_STRING) {
                if (LoginRequest.this.isCancelled()) {
                    return;
                }
                String json = (String) data;
                LoginRequest.this.parseResponse(json);
            } else if (eventType == EVENT_ERROR) {
                if (LoginRequest.this.isCancelled()) {
                    return;
                }
                if (listener != null) {
                    listener.onResult(false, null, -1, msg, null, false, false);
                }
            }
        }
    };

    public void setListener(LocationUtils listener) {
        this.listener = listener;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public Map<String, String> getLoginParams() {
        return loginParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Each login type uses its own key class because the endpoints name fields differently:
     * snake_case for TorbedorId and AuthCode, camelCase for the phone types. Types with no case
     * here get only the extra and common params.
     */
    private Map<String, String> buildParams(LoginType loginType, String userName, String password, String bindPhone) {
        Map<String, String> result = new ArrayMap<>();
        // Collected apart from result and merged last, after the extra and common params, so these
        // keys replace any same-named key added earlier.
        Map<String, String> appAccountinfos = new ArrayMap<>();
        switch (loginType) {
            case TorbedorId:
                result.put(PasswordKeys.userName, userName);
                result.put(PasswordKeys.password, password);
                result.put(PasswordKeys.imei, DeviceInfor.getIMEI());
                result.put(PasswordKeys.channelId, Device.CHANNEL_ID);
                result.put(PasswordKeys.versionId, Device.APP_UPDATE_VERSION);
                result.put(PasswordKeys.device, DeviceInfor.mModelNumber);
                break;
            case Phone:
                result.put(PhoneKeys.phone, userName);
                result.put(PhoneKeys.pCode, password);
                result.put(PhoneKeys.channelId, Device.CHANNEL_ID);
                result.put(PhoneKeys.versionId, Device.APP_UPDATE_VERSION);
                // Phone-based types send the model number URL-encoded, while TorbedorId sends it
                // raw.
                result.put(PhoneKeys.device, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                result.put(PhoneKeys.imei, DeviceInfor.getIMEI());
                appAccountinfos.put(PhoneKeys.userName, Account.getInstance().getUserName());
                break;
            case AuthCode:
                result.put(AuthCodeKeys.userName, userName);
                result.put(AuthCodeKeys.authCode, password);
                result.put(AuthCodeKeys.imei, DeviceInfor.getIMEI());
                result.put(AuthCodeKeys.channelId, Device.CHANNEL_ID);
                result.put(AuthCodeKeys.versionId, Device.APP_UPDATE_VERSION);
                result.put(AuthCodeKeys.refreshMyToken, "0");
                result.put(AuthCodeKeys.p1, Account.getInstance().getUserId());
                break;
            case Forget:
            case ChangePwd:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify:
            case ChangePhoneNew:
                result.put(PhoneKeys.phone, userName);
                result.put(PhoneKeys.pCode, password);
                result.put(PhoneKeys.channelId, Device.CHANNEL_ID);
                result.put(PhoneKeys.versionId, Device.APP_UPDATE_VERSION);
                result.put(PhoneKeys.imei, DeviceInfor.getIMEI());
                result.put(PhoneKeys.device, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                // Only these two types also send the current account's user name and session
                // token.
                if (loginType == LoginType.BundPhone || loginType == LoginType.ChangePhoneNew) {
                    result.put(PhoneKeys.userName, Account.getInstance().getUserName());
                    result.put(PhoneKeys.token, Account.getInstance().getSessionToken());
                }
                break;
            case UMVerifyLogin:
                result.put(UmVerifyKeys.channelId, Device.CHANNEL_ID);
                result.put(UmVerifyKeys.versionId, Device.APP_UPDATE_VERSION);
                result.put(UmVerifyKeys.device, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                result.put(UmVerifyKeys.imei, DeviceInfor.getIMEI());
                appAccountinfos.put(UmVerifyKeys.userName, Account.getInstance().getUserName());
                // For this type the password argument is not sent at all, yet login still requires
                // it to be non-empty.
                appAccountinfos.put(UmVerifyKeys.accessToken, userName);  //accessToken
                appAccountinfos.put(UmVerifyKeys.newP4, "501656");
                appAccountinfos.put(UmVerifyKeys.p1, Account.getInstance().getUserId());  //p1
                break;
            default:
                break;
        }

        if (extraParams != null && !extraParams.isEmpty()) {
            result.putAll(extraParams);
        }

        // The common params go in after the type and extra fields and before appAccountinfos.
        PreferenceStore.addCommonParams(result);

        if (!TextUtils.isEmpty(loginSource)) {
            appAccountinfos.put("loginSource", loginSource);
        }

        if (!appAccountinfos.isEmpty()) {
            result.putAll(appAccountinfos);
        }

        return result;
    }

    /**
     * A nonzero code reports failure with the raw JSON. For ChangePhoneNew and BundPhone, the
     * body, if present, is imported into Account and success is reported; the import runs only
     * when a listener is set. Other types need a body (getJSONObject throws without one) and hand
     * it to a DelayHandler. Any throwable reports failure, including one thrown by the listener
     * itself, so the listener can then be called a second time with success false.
     */
    @Override
    public boolean parseResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt("code");
            msg = jsonObject.getString("msg");

            if (code != 0) {
                if (listener != null) {
                    listener.onResult(false, json, code, msg, userId, loginToken, extraInfo);
                }
                return false;
            }

            if (loginType == LoginType.ChangePhoneNew || loginType == LoginType.BundPhone) {
                if (listener != null) {
                    JSONObject optJSONObject = jsonObject.optJSONObject("body");
                    if (optJSONObject != null) {
                        Account.getInstance().importAccountJson(
                                optJSONObject.toString());
                    }
                    listener.onResult(true, json, code, msg, userId, loginToken, extraInfo);
                }
                return true;
            }

            JSONObject jsonBody = jsonObject.getJSONObject("body");

            // The final result comes from the handler's callback. parseResponse returns true as
            // soon as the body is handed over, before that result exists.
            DelayHandler handler = new DelayHandler();
            handler.setCallback(new AppInfoUtils() {
                @Override
                public void onResult(boolean success, int type, String url) {
                    if (listener != null) {
                        // The handler's type and url are passed in the code and msg positions of
                        // onResult.
                        listener.onResult(success, json, type, url, userId, loginToken, extraInfo);
                    }
                }

                @Override
                public void onTimeout() {
                    handler.callback = null;
                    if (listener != null) {
                        // This path runs only after a zero code, so the timeout failure carries
                        // code 0 and the server's message.
                        listener.onResult(false, json, code, msg, userId, loginToken, extraInfo);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            handler.parseBody(jsonBody);

            return true;

        } catch (Throwable e) {
            if (listener != null) {
                listener.onResult(false, json, code, msg, userId, loginToken, extraInfo);
            }
            LOG.e(e);
            return false;
        }
    }

    /**
     * An empty user name or password returns at once: no request is sent and onStart is not
     * called. reset runs before the switch so state from an earlier request does not leak into
     * this one. Several types share the phone-login endpoint and differ only in the loginType
     * stored here. AuthCode leaves account unset, and a type with no case leaves url null.
     */
    public void login(LoginType loginType, String userName, String password, String bindPhone) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        reset();
        String url = null;
        switch (loginType) {
            case Phone:
                account = userName;
                this.loginType = LoginType.Phone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case TorbedorId:
                account = userName;
                this.loginType = LoginType.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case AuthCode:
                this.loginType = LoginType.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case Forget:
                account = userName;
                this.isForget = true;
                this.loginType = LoginType.Forget;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePwd:
                account = userName;
                this.loginType = LoginType.ChangePwd;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case BundPhone:
                account = userName;
                this.loginType = LoginType.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
                break;
            case NeedBindPhone:
                account = userName;
                this.bindPhone = bindPhone;
                this.loginType = LoginType.NeedBindPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                account = userName;
                this.loginType = LoginType.NeedVerify;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePhoneNew:
                account = userName;
                this.loginType = LoginType.ChangePhoneNew;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
                break;
            case UMVerifyLogin:
                account = userName;
                this.loginType = LoginType.UMVerifyLogin;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
                break;
            default:
                break;
        }

        Map<String, String> params = buildParams(loginType, userName, password, bindPhone);
        // A new HttpRequest is made for each call and uses the shared httpCallback. onStart fires
        // before send, so the listener sees the start before any result.
        request = new HttpRequest(httpCallback);
        if (listener != null) {
            listener.onStart();
        }
        request.send(url, params);
    }

    /**
     * camelCase keys for the one-tap verify login, matching the style of PhoneKeys.
     */
    public class UmVerifyKeys {
        public static final String userName = "userName";
        public static final String accessToken = "accessToken";
        public static final String newP4 = "newP4";
        public static final String channelId = "channelId";
        public static final String versionId = "versionId";
        public static final String device = "device";
        public static final String p1 = "p1";
        public static final String imei = "imei";
    }

    /**
     * snake_case keys for auth-code login, matching the style of PasswordKeys.
     */
    public class AuthCodeKeys {
        public static final String userName = "user_name";
        public static final String authCode = "auth_code";
        public static final String imei = "imei";
        public static final String device = "device";
        public static final String channelId = "channel_id";
        public static final String versionId = "version_id";
        public static final String ver = "ver";
        public static final String refreshMyToken = "refresh_mytoken";
        public static final String isMergeMe = "is_mergeme";
        public static final String p1 = "p1";
    }

    public class PasswordKeys {
        public static final String userName = "user_name";
        public static final String password = "password";
        public static final String imei = "imei";
        public static final String device = "device";
        public static final String channelId = "channel_id";
        public static final String versionId = "version_id";
        public static final String ver = "ver";
        public static final String isMergeMe = "is_mergeme";
    }

    public class PhoneKeys {
        public static final String phone = "phone";
        public static final String pCode = "pCode";
        public static final String imei = "imei";
        public static final String device = "device";
        public static final String p1 = "p1";
        public static final String channelId = "channelId";
        public static final String versionId = "versionId";
        public static final String ver = "ver";
        public static final String userName = "userName";
        public static final String isBindMe = "isBindMe";
        public static final String isMergeMe = "isMergeMe";
        public static final String verifyLogin = "verifyLogin";
        public static final String token = "token";
    }

}
