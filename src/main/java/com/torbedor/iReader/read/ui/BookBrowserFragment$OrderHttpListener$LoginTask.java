package com.torbedor.iReader.read.ui;

import account.LoginHelper;

/**
 * Starts login from the fragment's activity. It is posted to the UI thread, so getActivity() is
 * read when it runs.
 */
public class BookBrowserFragment$OrderHttpListener$LoginTask
        implements Runnable {
    public final BookBrowserFragment$OrderHttpListener this$1;

    public BookBrowserFragment$OrderHttpListener$LoginTask(BookBrowserFragment$OrderHttpListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void run() {
        LoginHelper.login(this.this$1.fragment.getActivity(), null);
    }
}
