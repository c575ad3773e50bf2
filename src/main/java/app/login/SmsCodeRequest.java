/*
 * Asks the server to send a verification code and reports the outcome to an SmsCodeListener.
 * requestCode builds the parameters, including a counter of sends shared across instances, then
 * fires onStart and sends. The callback parses the reply into the code, msg, interval and remains
 * fields and passes them to the listener. The country code and listener must be set before
 * requestCode if they are to be used.
 */
package app.login;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONObject;

import gc.HttpCallback;
import gc.HttpRequest;

/**
 * 请求发送短信验证码
 */
public class SmsCodeRequest {

    public static final int TYPE_SMS = 0;
    public static final int TYPE_PHONE = 1;

    public int code;
    public int interval;
    public int remains;
    public String msg;
    public String countryCode;
    public HttpRequest request;
    public SmsCodeListener listener;
    /**
     * Static, so it is shared by all instances. It is pre-incremented for each request, so the
     * first request sends times=1, the second times=2, and so on for the life of the process.
     */
    public static int sendCount;

    /**
     * A missing body makes optJSONObject return null, so optInt throws. The exception is swallowed
     * and success stays false even when code was 0, while interval and remains keep their old
     * values. If the body lacks either key, that field defaults to 120.
     */
    private boolean parseResponse(String json) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.getInt(SmsResponseKeys.code);
            msg = jsonObject.optString(SmsResponseKeys.msg);
            JSONObject optJSONObject = jsonObject.optJSONObject(SmsResponseKeys.body);
            interval = optJSONObject.optInt(SmsResponseKeys.interval, 120);
            remains = optJSONObject.optInt(SmsResponseKeys.remains, 120);
            if (code == 0) {
                success = true;
            }
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * 添加发送验证码的监听
     *
     * @param listener
     */
    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    /**
     * 手机号码 所在的国家
     *
     * @param countryCode
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void requestCode(final String phone, final int sendType, final String typeCode) {

        Map<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(countryCode)) {
            params.put(SmsRequestKeys.countryCode, countryCode);
        }
        params.put(SmsRequestKeys.device, DeviceInfor.mModelNumber);
        params.put(SmsRequestKeys.times, String.valueOf(++sendCount));
        params.put(SmsRequestKeys.channelId, Device.CHANNEL_ID);
        params.put(SmsRequestKeys.versionId, Device.APP_UPDATE_VERSION);
        params.put(SmsRequestKeys.imei, DeviceInfor.getIMEI());
        params.put(SmsRequestKeys.phone, phone);
        params.put(SmsRequestKeys.sendType, String.valueOf(sendType));
        // typeCode is sent as given under the flag key.
        params.put(SmsRequestKeys.flag, typeCode);
        PreferenceStore.addCommonParams(params);
        request = new HttpRequest(new HttpCallback() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == EVENT_STRING) {
                    String json = (String) data;
                    boolean success = parseResponse(json);
                    if (listener != null) {
                        // On success or server failure the last argument is remains.
                        listener.onResult(success, code, msg, sendType, remains);
                    }
                } else if (eventType == EVENT_ERROR) {
                    if (listener != null) {
                        // On a network error the last argument is interval, not remains. msg is
                        // whatever the last parse left, which is null on a fresh instance.
                        listener.onResult(false, -1, msg, sendType, interval);
                    }
                }
            }
        });
        if (listener != null) {
            listener.onStart();
        }
        LOG.I("查验证码请求:", "发送了请求");
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PCODE_GET);
        request.send(url, params);
    }

    /**
     * Mirrors TYPE_SMS and TYPE_PHONE, but requestCode takes the int form.
     */
    public enum SendType{
        sms,
        phone
    }

    public static class SmsResponseKeys {
        public static final String code = "code";
        public static final String msg = "msg";
        public static final String body = "body";
        public static final String interval = "interval";
        public static final String remains = "remains";
    }

    public static class SmsRequestKeys {
        public static final String phone = "phone";
        public static final String countryCode = "country_code";
        public static final String imei = "imei";
        public static final String device = "device";
        public static final String channelId = "channelId";
        public static final String versionId = "versionId";
        public static final String p1 = "p1";
        public static final String times = "times";
        public static final String sendType = "sendType";
        public static final String flag = "flag";

        public static final String typeCode1 = "1";
        public static final String typeCode2 = "2";
        public static final String typeCode3 = "3";
        public static final String typeCode4 = "4";
    }
}
