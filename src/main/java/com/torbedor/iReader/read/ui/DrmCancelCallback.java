/*
 * Cancel handler tied to a DrmErrorListener: after the base onCancel runs, the listener's fragment
 * is finished unless BookBrowserFragment.isInteractive returns true for it.
 */
package com.torbedor.iReader.read.ui;

import epub.serialize.task.PreferenceStore;

public class DrmCancelCallback extends PreferenceStore.CancelListener {

    public final DrmErrorListener listener;

    public DrmCancelCallback(DrmErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(Object tag) {
        super.onCancel(tag);
        if (!BookBrowserFragment.isInteractive(listener.fragment)) {
            listener.fragment.finish();
        }
    }
}
