package com.torbedor.iReader.account.Login.ui;

/** Asks for an SMS code for phone; type is SmsCodeRequest.TYPE_SMS or TYPE_PHONE (voice). */
public interface PcodeSendListener {

    void onSendPcode(String phone, int type);
}
