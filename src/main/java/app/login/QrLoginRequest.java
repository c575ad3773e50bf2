/*
 * Confirms a QR-code login for the signed-in account. parseParams pulls sn and code out of scanned
 * JSON into a map, the constructor keeps that map, and login adds account, device and common
 * params before posting it. The HTTP callback goes through static helpers to parseResponse or
 * notifyStatus. These report a numeric status to QrLoginListener unless cancel was called first: 1
 * means success, 2 a network error, 3 a rejected or unreadable reply.
 */
package app.login;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import gc.HttpCallback;
import gc.HttpRequest;
import app.support.Strings;

public class QrLoginRequest {

    public boolean cancelled = false;
    public HashMap<String, String> params;
    public HttpRequest request;
    public QrLoginListener listener;

    public QrLoginRequest(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Returns null rather than a partial map when sn or code is missing. For example, login on new
     * QrLoginRequest(parseParams(json)) then sends nothing.
     */
    public static final HashMap<String, String> parseParams(JSONObject jsonObject) {
        HashMap<String, String> qrParams = new HashMap<>();
        try {
            String sn = jsonObject.getString("sn");
            String code = jsonObject.getString("code");
            qrParams.put("sn", sn);
            qrParams.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            qrParams = null;
        }
        return qrParams;
    }

    /**
     * The listener is stored before the empty check, so with a null or empty map it stays set but
     * is never called. The keys are added to the map passed to the constructor, so the caller's
     * map changes too.
     */
    public void login(QrLoginListener listener) {

        this.listener = listener;

        if (params == null || params.isEmpty()) {
            return;
        }

        request = new HttpRequest(new HttpCallback() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == EVENT_STRING) {
                    handleResponse(QrLoginRequest.this, (String) data);
                } else if (eventType == EVENT_ERROR) {
                    reportStatus(QrLoginRequest.this, 2);
                }
            }
        });

        params.put(QrRequestKeys.userName, Account.getInstance().getUserName());
        params.put(QrRequestKeys.token, Account.getInstance().getSessionToken());
        params.put("imei", DeviceInfor.getIMEI());
        params.put("device", DeviceInfor.mModelNumber);

        PreferenceStore.addCommonParams(this.params);

        String url = URL.appendURLParam(URL.URL_ACCOUNT_K12_QR_LOGIN);
        request.send(url, params);
    }

    /**
     * Does not stop the request; the flag only makes parseResponse and notifyStatus drop the
     * result.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Code 0 gives a toast and status 1. A nonzero code or unparseable JSON gives
     * status 3, and a network error gives status 2.
     */
    private void parseResponse(String json) {
        if (cancelled) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("code");

            if (status == 0) {
                // The toast is shown even when no listener is set.
                APP.showToast(Strings.QR_LOGIN_SUCCESS);
                if (listener != null) {
                    listener.onStatus(1);
                }
            } else {
                notifyStatus(3);
            }
        } catch (JSONException e) {
            notifyStatus(3);
        }

    }

    private void notifyStatus(int status) {
        if (cancelled) {
            return;
        }

        if (listener != null) {
            listener.onStatus(status);
        }
    }

    private static void handleResponse(QrLoginRequest qrLogin, String result) {
        qrLogin.parseResponse(result);
    }

    private static void reportStatus(QrLoginRequest qrLogin, int status) {
        qrLogin.notifyStatus(status);
    }

    public class QrRequestKeys {
        public static final String userName = "userName";
        public static final String token = "token";
        public static final String timestamp = "timestamp";
        public static final String sign = "sign";
    }
}
