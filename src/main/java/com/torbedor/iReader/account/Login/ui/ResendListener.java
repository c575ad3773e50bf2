package com.torbedor.iReader.account.Login.ui;

/** Asks for the last SMS code again. */
public interface ResendListener {

    void onResend();
}
