package com.torbedor.iReader.account.Login.ui;

/** The login screen's name for app.password.ChangePwdListener. */
public interface ChangePwdListener extends app.password.ChangePwdListener {
}
