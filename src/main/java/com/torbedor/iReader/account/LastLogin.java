package com.torbedor.iReader.account;

/** The account and login type used last on this device. */
public class LastLogin {
    public final String uid;
    public final int type;

    public LastLogin(String uid, int type) {
        this.uid = uid;
        this.type = type;
    }

    public LoginType getLoginType() {
        return LoginType.valueOf(type);
    }
}
