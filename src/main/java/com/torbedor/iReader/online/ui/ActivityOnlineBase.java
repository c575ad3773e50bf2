package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Base of the screens that take answers from online pay and web flows (such as the WeChat pay
 * result); they close by themselves, without the swipe-back gesture.
 */
public class ActivityOnlineBase extends ActivityBase {

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }
}
