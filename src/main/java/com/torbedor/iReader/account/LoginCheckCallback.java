package com.torbedor.iReader.account;

/** Result of Account.checkLogin: restored (token and info read) and loaded (session valid). */
public interface LoginCheckCallback {
    void onResult(boolean restored, boolean loaded);
}
