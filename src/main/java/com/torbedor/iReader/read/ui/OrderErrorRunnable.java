/*
 * Posted to the UI thread by OrderHttpListener when the response code is 50000, it opens the login
 * screen on the fragment's activity.
 */
package com.torbedor.iReader.read.ui;

import app.login.LoginHelper;

public class OrderErrorRunnable implements Runnable {

    public final OrderHttpListener listener;

    public OrderErrorRunnable(OrderHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        LoginHelper.showLogin(listener.fragment.getActivity(), null);
    }
}
