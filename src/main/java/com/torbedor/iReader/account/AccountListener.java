package com.torbedor.iReader.account;

/** Told when the nickname or avatar of the account changed. */
public interface AccountListener {
    void onUserInfoChanged(String nickname, String avatar);
}
