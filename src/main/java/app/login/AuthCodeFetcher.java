/*
 * Fetches an authorization code for an app id by sending a signed request and then blocking the
 * calling thread until the HTTP callback reports back. buildSignedParams builds and signs the
 * parameters, and fetchAuthCode sends them and waits on lock. The callback runs parseAuthCode and
 * then complete, which sets done and wakes the waiting thread. The result comes back through the
 * shared authorizationCode field, so it is null unless a response with code 0 was parsed.
 */
package app.login;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import gc.HttpCallback;
import gc.HttpRequest;

/**
 * 获取授权码
 */
public class AuthCodeFetcher {

    /**
     * Set only by parseAuthCode when the response code is 0; fetchAuthCode returns it after the
     * wait ends.
     */
    public String authorizationCode;
    /**
     * Monitor shared by the waiting caller and the HTTP callback. done is read and written only
     * while holding it, so a reply that arrives before the wait starts is not lost.
     */
    public Object lock = new Object();
    public int code;
    public RadioTypeUtils listener;
    public HttpRequest request;
    /**
     * Checked before waiting, so a callback that has already finished does not leave fetchAuthCode
     * blocked forever.
     */
    public boolean done;

    private void complete() {
        signal();
    }

    private void signal() {
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    /**
     * The TreeMap keeps keys in ascending order for the string that gets signed. The millisecond
     * timestamp makes each signature differ between calls.
     */
    public Map<String, String> buildSignedParams(String appId) {
        SortedMap<String, String> params = new TreeMap<>();

        params.put(AuthCodeRequestKeys.userName, Account.getInstance().getUserName());
        params.put(AuthCodeRequestKeys.sessionId, Account.getInstance().getSessionId());
        params.put(AuthCodeRequestKeys.timestamp, String.valueOf(System.currentTimeMillis()));
        params.put(AuthCodeRequestKeys.appId, appId);

        // The signature is computed before the sign entry is added, so it covers only the four
        // other fields.
        String unSignStr = Util.getSortedParamStr(params);
        String sign = Account.getInstance().getSign(unSignStr);
        params.put(AuthCodeRequestKeys.sign, sign);

        return params;
    }

    public String fetchAuthCode(String appId, String packageName, String packageHash) {

        Map<String, String> par = buildSignedParams(appId);

        // A string event parses and then signals, while an error signals without parsing. Any
        // other event type is ignored and does not wake the caller.
        HttpRequest request = new HttpRequest(new HttpCallback() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == EVENT_STRING) {
                    String json = (String) data;
                    parseAuthCode(json);
                    complete();
                } else if (eventType == EVENT_ERROR) {
                    complete();
                }
            }
        });

        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE);
        request.send(url, par);

        // An interrupt is only printed, after which the method returns whatever authorizationCode
        // holds at that moment, possibly null.
        synchronized (lock) {
            if (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return authorizationCode;
    }

    /**
     * Returns true only for code 0 with a body holding authorization_code. Malformed JSON or a
     * missing key throws, is caught, and gives false. The code field keeps any value it read
     * before the failure.
     */
    public boolean parseAuthCode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt(AuthCodeResponseKeys.code);
            if (code == 0) {
                JSONObject jsonBody = jsonObject.getJSONObject(AuthCodeResponseKeys.body);
                authorizationCode = jsonBody.getString(AuthCodeResponseKeys.authorizationCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public class AuthCodeResponseKeys {
        public static final String code = "code";
        public static final String msg = "msg";
        public static final String body = "body";
        public static final String authorizationCode = "authorization_code";
    }

    public class AuthCodeRequestKeys {
        public static final String userName = "user_name";
        public static final String sessionId = "session_id";
        public static final String timestamp = "timestamp";
        public static final String appId = "app_id";
        public static final String packageName = "package_name";
        public static final String packageHash = "package_hash";
        public static final String sign = "sign";
    }

}
