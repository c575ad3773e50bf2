package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * A login platform was picked. It can be handed to the platform views directly, whose listener
 * types it also is.
 */
public abstract class PlatformSelectListener implements loginui.ThirdLoginListener, listener.ThirdLoginListener {

    public abstract void onPlatformSelected(LoginType type);

    @Override
    public void onLoginClick(LoginType type) {
        onPlatformSelected(type);
    }

    @Override
    public void onThirdLogin(LoginType type) {
        onPlatformSelected(type);
    }
}
