package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.ProgressWebView;

/**
 * The web page of an online cover page: a ProgressWebView placed inside the page's scrolling
 * layout. showOffIcon is passed on to the ProgressWebView.
 */
public class NestedScrollWebView extends ProgressWebView {

    public NestedScrollWebView(Context context, boolean showOffIcon) {
        super(context, showOffIcon);
    }
}
