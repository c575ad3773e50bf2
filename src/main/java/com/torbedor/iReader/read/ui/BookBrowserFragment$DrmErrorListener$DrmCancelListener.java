package com.torbedor.iReader.read.ui;

import order.OrderManager;

/**
 * Cancel handler for the order progress dialog. After the default cancel handling, the reader
 * closes unless the current chapter is a DRM chapter.
 */
public class BookBrowserFragment$DrmErrorListener$DrmCancelListener
        extends OrderManager.OrderListener {
    public final BookBrowserFragment$DrmErrorListener drmErrorListener;

    public BookBrowserFragment$DrmErrorListener$DrmCancelListener(BookBrowserFragment$DrmErrorListener listener) {
        this.drmErrorListener = listener;
    }

    @Override
    public void onCancel(Object param) {
        super.onCancel(param);
        if (!BookBrowserFragment.isDrmChapter(this.drmErrorListener.fragment)) {
            this.drmErrorListener.fragment.finish();
        }
    }
}
