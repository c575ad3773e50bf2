/*
 * Keeps the client's IP address as reported by a server endpoint, caching it in memory and in
 * SharedPreferences under "Ip". loadIp restores the stored value and refreshes it; getIp requests
 * again whenever the cached value is empty.
 */
package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IpAddressProvider {

    private static String ip = "";

    static void onAddressResponse(String s) {
        parseResponse(s);
    }

    public static String getIp() {
        // Returns whatever ip holds once requestIp returns, which stays empty until a successful
        // response has been saved.
        if (TextUtils.isEmpty(ip)) {
            requestIp();
        }
        return ip;
    }

    public static void loadIp() {
        ip = SPHelper.getInstance().getString("Ip", ip);
        requestIp();
    }

    private static void parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // optInt gives 0 when "code" is absent, so a reply without a code is accepted too.
            if (object.optInt("code") ==0){
                saveIp(object.optString("body"));
            }
        } catch (JSONException e) {
        }
    }

    private static void requestIp() {
        // Offline calls do nothing, leaving ip unchanged.
        if (!NetUtil.isNetworkAvailable()){
            return;
        }

        HttpChannel channel = new HttpChannel();
        channel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int code, Object eventMessage) {
                if (code == HttpEvent.EVENT_STRING) {
                    onAddressResponse((String) eventMessage);
                }
            }
        });
        channel.request(URL.appendURLParam("https://dj.example/api/client/addr"),
                2, 1);
    }

    private static void saveIp(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Skips the preference write when the value has not changed.
        if (s.equals(ip)) {
            return;
        }
        ip = s;
        SPHelper.getInstance().setString("Ip", ip);
    }
}
