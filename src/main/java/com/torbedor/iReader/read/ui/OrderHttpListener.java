/*
 * Listens for the HTTP reply to a chapter order for one fragment and chapter index. Only action 5
 * with a String message is parsed: code 0 posts OrderAutoBuyRunnable to the application handler
 * and code 50000 sends OrderErrorRunnable to the UI thread. Action 0, a null or non-String
 * message, any other code and a parse failure hide the progress dialog; other actions are ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

import http.HttpEvent;
import http.HttpEventListener;

import org.json.JSONObject;

public class OrderHttpListener implements HttpEventListener {

    public final BookBrowserFragment fragment;
    public final int chapterIndex;

    public OrderHttpListener(BookBrowserFragment fragment, int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int action, Object eventMessage) {
        if (action != 0) {
            // action 5 carries the response body as a JSON string
            if (action == 5) {
                if (eventMessage != null && eventMessage instanceof String) {
                    try {
                        JSONObject object = new JSONObject((String) eventMessage);
                        // optInt returns 0 when "code" is missing, so a body without a code field
                        // is treated as success.
                        int code = object.optInt("code");
                        // The dialog is left open here because AutoBuyCallback hides it when the
                        // order completes.
                        if (code == 0) {
                            IreaderApplication.getInstance().getHandler().post(new OrderAutoBuyRunnable(OrderHttpListener.this));
                        } else if (code == 50000) {
                            fragment.getActivity().runOnUiThread(new OrderErrorRunnable(OrderHttpListener.this));
                            APP.hideProgressDialog();
                        } else {
                            APP.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        APP.hideProgressDialog();
                    }
                } else {
                    APP.hideProgressDialog();
                }
            }
        } else {
            APP.hideProgressDialog();
        }
    }
}
