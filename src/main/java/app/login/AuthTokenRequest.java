/*
 * Requests an access token for another app asynchronously. requestToken builds a signed parameter
 * map with buildParams, sends it, and reports to the RadioTypeUtils listener from the HTTP
 * callback. parseToken fills the shared token object and the code field from the reply. The
 * callback copies code into the token before calling the listener, so the listener sees the same
 * code as an argument and on the token. A network error reports failure, with code set to -1 when
 * the error is "recv timeout".
 */
package app.login;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import gc.HttpCallback;
import gc.HttpRequest;

/**
 * 请求授权凭证
 */
public class AuthTokenRequest {

    public int code;
    public RadioTypeUtils listener;
    public HttpRequest request;

    /**
     * One AuthToken per request object. parseToken fills it in place, and it is handed to the
     * listener on both success and failure.
     */
    public AuthToken token = new AuthToken();

    /**
     * Uses the same signing scheme as the auth-code fetch, but over six fields including package
     * name and hash.
     */
    public Map<String, String> buildParams(String appId, String packageName, String packageHash) {
        SortedMap<String, String> params = new TreeMap<>();

        params.put(AuthTokenRequestKeys.userName, Account.getInstance().getUserName());
        params.put(AuthTokenRequestKeys.sessionId, Account.getInstance().getSessionId());
        params.put(AuthTokenRequestKeys.timestamp, String.valueOf(System.currentTimeMillis()));
        params.put(AuthTokenRequestKeys.appId, appId);
        params.put(AuthTokenRequestKeys.packageName, packageName);
        params.put(AuthTokenRequestKeys.packageHash, packageHash);

        // The signature is computed before the sign key is added, so it covers the other six
        // fields in ascending key order.
        String unSignStr = Util.getSortedParamStr(params);
        String sign = Account.getInstance().getSign(unSignStr);
        params.put(AuthTokenRequestKeys.sign, sign);


        return params;
    }

    public void requestToken(String appId, String packageName, String packageHash, RadioTypeUtils listener) {
        this.listener = listener;
        Map<String, String> params = buildParams(appId, packageName, packageHash);
        HttpRequest request = new HttpRequest(new HttpCallback() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == EVENT_STRING) {
                    String json = (String) data;
                    boolean success = parseToken(json);
                    // token.setErrorCode gets the code on every path before the listener runs, so the token
                    // carries it even on failure.
                    token.setErrorCode(code);
                    // The failure path returns early so the listener is called once; the success
                    // path follows.
                    if (!success && AuthTokenRequest.this.listener != null) {
                        AuthTokenRequest.this.listener.onResult(false, code, token, null);
                        return;
                    }
                    if(success && AuthTokenRequest.this.listener != null){
                        AuthTokenRequest.this.listener.onResult(true, code, token, null);
                    }
                } else if (eventType == EVENT_ERROR) {
                    // Only the exact string "recv timeout" sets code to -1. Any other error data
                    // leaves code at its last value, which is 0 on a fresh instance because of the
                    // int default.
                    if (data != null && data instanceof String && "recv timeout".equals(data)) {
                        code = -1;
                    }
                    token.setErrorCode(code);
                    if (AuthTokenRequest.this.listener != null) {
                        AuthTokenRequest.this.listener.onResult(false, code, token, null);
                    }
                }
            }
        });

        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN);
        request.send(url, params);
    }

    /**
     * Returns true only when code is 0 and the body has a non-empty open_uid and access_token. Bad
     * JSON, a missing key or a wrong type throws, is caught, and gives false.
     */
    public boolean parseToken(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt(AuthTokenResponseKeys.code);
            if (code == 0) {
                JSONObject jsonBody = jsonObject.getJSONObject(AuthTokenResponseKeys.body);
                String openUid = jsonBody.getString(AuthTokenResponseKeys.openUid);
                String accessToken = jsonBody.getString(AuthTokenResponseKeys.accessToken);
                long expiresIn = jsonBody.getLong(AuthTokenResponseKeys.expiresIn);
                // Empty values are rejected before any setter runs, so a rejected body leaves the
                // token's earlier fields as they were.
                if(TextUtils.isEmpty(openUid) || TextUtils.isEmpty(accessToken)){
                    return false;
                }
                token.setOpenUid(openUid);
                token.setAccessToken(accessToken);
                token.setExpiresIn(expiresIn);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public class AuthTokenResponseKeys {
        public static final String code = "code";
        public static final String msg = "msg";
        public static final String body = "body";
        public static final String openUid = "open_uid";
        public static final String accessToken = "access_token";
        public static final String expiresIn = "expires_in";
    }

    public class AuthTokenRequestKeys {
        public static final String userName = "user_name";
        public static final String sessionId = "session_id";
        public static final String timestamp = "timestamp";
        public static final String appId = "app_id";
        public static final String packageName = "package_name";
        public static final String packageHash = "package_hash";
        public static final String sign = "sign";
    }

}
