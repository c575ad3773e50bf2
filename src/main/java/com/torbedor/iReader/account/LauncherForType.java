package com.torbedor.iReader.account;

/** What the login screen is opened for; it picks the first page shown. */
public enum LauncherForType {
    LOGIN,
    LoginByPhone,
    LoginByWx,
    ChangePwd,
    BindPhone
}
