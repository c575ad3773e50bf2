package com.torbedor.iReader.account;

/** What opened the login screen, so it knows where to go afterwards. */
public enum LauncherByType {
    Unknow,
    Cloud,
    SwitchUser,
    ORDER,
    OnlineShop,
    OpenAuthor,
    JSChangePhone
}
