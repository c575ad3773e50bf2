package com.torbedor.iReader.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in account's fields as kept on the device. */
public class AccountInfo {
    public String userId = "";
    public String userName = "";
    public String userType = "";
    public String userKen = "";
    public String nickname = "";
    public String avatar = "";
    public String phone = "";
    public String wechat = "";
    public String qq = "";
    public String zyeid = "";
    /** No ken was ever stored for this account. */
    public boolean kenEmpty = true;

    /** A session needs a user name and a device/user id. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId);
    }

    /** Requests must carry the ken once one is known. */
    public boolean isKenRequired() {
        return !TextUtils.isEmpty(userKen);
    }

    public void copyFrom(AccountInfo other) {
        if (other == null) {
            return;
        }
        userId = other.userId;
        userName = other.userName;
        userType = other.userType;
        userKen = other.userKen;
        nickname = other.nickname;
        avatar = other.avatar;
        phone = other.phone;
        wechat = other.wechat;
        qq = other.qq;
        zyeid = other.zyeid;
        kenEmpty = other.kenEmpty;
    }

    /** Forgets everything but the device id. */
    public void reset() {
        userName = "";
        userType = "";
        userKen = "";
        nickname = "";
        avatar = "";
        phone = "";
        wechat = "";
        qq = "";
        zyeid = "";
        kenEmpty = true;
    }

    /** Fills the profile fields present in json into info; absent fields keep their value. */
    public static void fromJson(String json, AccountInfo info) throws JSONException {
        JSONObject obj = new JSONObject(json);
        info.nickname = obj.optString("nickname", info.nickname);
        info.avatar = obj.optString("avatar", info.avatar);
        info.phone = obj.optString("phone", info.phone);
        info.wechat = obj.optString("wechat", info.wechat);
        info.qq = obj.optString("qq", info.qq);
    }
}
