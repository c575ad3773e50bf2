package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * A login page's submit: the account (phone) and the password or SMS code, with the id of the
 * code request when there is one.
 */
public interface LoginActionListener {

    void onLogin(LoginType type, String pd, String randomId);
}
