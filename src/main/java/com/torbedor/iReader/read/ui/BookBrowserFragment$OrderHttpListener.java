package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

import http.HttpEvent;
import http.HttpEventListener;

import org.json.JSONObject;

/**
 * Handles the response to an order request for one chapter. Every path that ends the flow here
 * hides the progress dialog. Code 0 leaves it up for the buy callback to hide.
 */
public class BookBrowserFragment$OrderHttpListener
        implements HttpEventListener {
    public final int chapterIndex;
    public final BookBrowserFragment fragment;

    public BookBrowserFragment$OrderHttpListener(BookBrowserFragment fragment, int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onHttpEvent(HttpEvent httpEvent, int type, Object obj) {
        switch (type) {
            case 5:
                // A null or non-String payload ends the flow without parsing.
                if (obj == null || !(obj instanceof String)) {
                    APP.hideProgressDialog();
                    return;
                }
                try {
                    int code = new JSONObject((String) obj).optInt("code");
                    // On code 0, ordering continues on the application handler.
                    if (code == 0) {
                        IreaderApplication.getInstance()
                                .getHandler()
                                .post(new BookBrowserFragment$OrderHttpListener$OrderCheckTask(this));
                    } else if (code != 50000) {
                        APP.hideProgressDialog();
                    } else {
                        // Code 50000 starts login on the activity's UI thread. Any other non-zero
                        // code, or a parse error, only hides the dialog.
                        fragment.getActivity().runOnUiThread(new BookBrowserFragment$OrderHttpListener$LoginTask(this));
                        APP.hideProgressDialog();
                    }
                } catch (Exception e) {
                    APP.hideProgressDialog();
                }
                break;
            // Type 0 only hides the dialog. Types other than 0 and 5 are ignored.
            case 0:
                APP.hideProgressDialog();
                break;
        }
    }

}
