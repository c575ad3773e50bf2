package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/** The page for sending books to the phone over Wi-Fi. */
public class WifiSendActivity extends ActivityBase {
}
