package com.torbedor.iReader.read.ui;

import app.login.LoginHelper;

/**
 * Posted to the UI thread by ReadOrderHttpListener when the order answer carries code 50000 (the
 * order needs a logged-in user): starts login from the fragment's activity.
 */
class OrderLimitTask implements Runnable {
    final ReadOrderHttpListener listener;

    OrderLimitTask(ReadOrderHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        LoginHelper.showLogin(listener.fragment.getActivity(), null);
    }
}
