/*
 * Holds the book, chapter and text-position data for a note and, when run, creates a PageTask with
 * a XiangfaCallback, stores it on the fragment and shows it.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import note.PageTask;

public class XiangfaRunnable implements Runnable {

    public final BookBrowserFragment fragment;

    public final String bookId;

    public final String chapterId;

    public final int start;

    public final String content;

    public final double ratio;

    public final int offset;

    public final Bundle options;

    public XiangfaRunnable(BookBrowserFragment fragment, String bookId, String chapterId, int start, String content, double ratio, int offset, Bundle options) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.start = start;
        this.content = content;
        this.ratio = ratio;
        this.offset = offset;
        this.options = options;
    }

    @Override
    public void run() {
        // The task is stored before show is called so getBookHelper returns this same instance;
        // XiangfaCallback later reads this runnable's fields when saving the note.
        BookBrowserFragment.setBookHelper(XiangfaRunnable.this.fragment, new PageTask(XiangfaRunnable.this.fragment.getActivity(), new XiangfaCallback(XiangfaRunnable.this), options));
        BookBrowserFragment.getBookHelper(XiangfaRunnable.this.fragment).show();
    }
}
