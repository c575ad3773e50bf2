/*
 * Handles the HTTP reply to a chapter order request. A reply of type 5 whose data is a String is
 * parsed as JSON. Code 0 optionally marks the book as temporarily inserted and posts
 * FeeOrderCheckTask to the main handler. Code 50000 runs OrderLimitTask on the UI thread. Every
 * other code, a parse error, non-String data and type 0 hide the progress dialog. On code 0 the
 * dialog is not hidden here.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

class ReadOrderHttpListener implements HttpEventListener {
    final BookBrowserFragment fragment;
    /**
     * Read in onHttpEvent to decide whether a successful order marks the book as temporarily
     * inserted.
     */
    final boolean tmpInsert;
    /**
     * Read by FeeOrderCheckTask to build the cache key and to order the chapter.
     */
    final int chapterIndex;

    /**
     * Internal helper class constructor.
     * @param fragment     the fragment that placed the order
     * @param tmpInsert    whether the book is marked as temporarily inserted on success
     * @param chapterIndex the chapter index that is ordered
     */
    ReadOrderHttpListener(BookBrowserFragment fragment, boolean tmpInsert, int chapterIndex) {
        this.fragment = fragment;
        this.tmpInsert = tmpInsert;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int type, Object data) {
        // Type 0 hides the dialog. Any type other than 0 or 5 leaves it as it is and does nothing
        // else.
        if (type != 0) {
            if (type == 5) {
                if (data != null && data instanceof String) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        // optInt returns 0 when "code" is absent, so a JSON object without a code
                        // is treated as a success.
                        int optInt = object.optInt("code");
                        if (optInt == 0) {
                            if (this.tmpInsert) {
                                this.fragment.setTmpInsertBook(true);
                            }
                            IreaderApplication.getInstance().getMainHandler().post(new FeeOrderCheckTask(this));
                        } else if (optInt == 50000) {
                            // The limit task runs on the activity's UI thread, and the dialog is
                            // hidden right after it is queued.
                            this.fragment.getActivity().runOnUiThread(new OrderLimitTask(this));
                            APP.hideProgressDialog();
                        } else {
                            APP.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        // Malformed JSON, or any other exception in this block, only hides the
                        // dialog.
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
