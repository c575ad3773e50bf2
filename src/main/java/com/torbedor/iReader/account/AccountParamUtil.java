package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.Device;

import java.util.Map;
import java.util.TreeMap;

/** Adds the account, app and signature parameters to request parameter maps. */
public class AccountParamUtil {

    private static volatile boolean sInited;

    /** Loads the account once so later calls have a user. */
    public static synchronized void init() {
        if (sInited) {
            return;
        }
        sInited = true;
        Account.getInstance();
    }

    /** usr, user type and id, channel and version. */
    public static void addAccountParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        Account account = Account.getInstance();
        putIfAbsent(params, "usr", account.getUserName());
        putIfAbsent(params, "rgt", account.getUserType());
        putIfAbsent(params, "p1", account.getUserId());
        putIfAbsent(params, "channel_id", Device.CHANNEL_ID);
        putIfAbsent(params, "version_id", Device.APP_UPDATE_VERSION);
        if (account.hasZyeid()) {
            putIfAbsent(params, "zyeid", account.getZyeid());
        }
    }

    public static void appendAccountParams(Map<String, String> params) {
        addAccountParams(params);
    }

    public static void addParams(Map<String, String> params) {
        addAccountParams(params);
    }

    /** Adds "timestamp" and "sign"; sign covers every other parameter in key order. */
    public static void signParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.remove("sign");
        putIfAbsent(params, "timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (buf.length() > 0) {
                buf.append('&');
            }
            buf.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        String sign = Account.getInstance().encryptString(buf.toString());
        params.put("sign", sign == null ? "" : sign);
    }

    /** The account parameters plus the signature. */
    public static void appendSignParams(Map<String, String> params) {
        addAccountParams(params);
        signParams(params);
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
