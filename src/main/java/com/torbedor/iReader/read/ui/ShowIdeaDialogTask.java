package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaBundles;

/**
 * Captures the note position (book, chapter, offset, ratio, type) so that the callback can save
 * the note after the user confirms.
 */
class ShowIdeaDialogTask implements Runnable {
    final BookBrowserFragment fragment;
    final Bundle bundle;
    final String bookId;
    final String chapterId;
    final int offset;
    final String title;
    final double ratio;
    final int type;

    /**
     * Internal helper class constructor.
     * @param fragment  the fragment that shows the dialog
     * @param bookId    the book identifier string
     * @param chapterId the chapter identifier string
     * @param offset    the offset
     * @param title     the title text
     * @param ratio     the ratio
     * @param type      the type
     * @param bundle    the bundle data
     */
    ShowIdeaDialogTask(BookBrowserFragment fragment, String bookId, String chapterId, int offset, String title, double ratio, int type, Bundle bundle) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.offset = offset;
        this.title = title;
        this.ratio = ratio;
        this.type = type;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The dialog is kept in fragment.dialogWindow and replaces any earlier one.
        this.fragment.dialogWindow = new IdeaBundles(this.fragment.getActivity(), new IdeaDialogCallback(this), this.bundle);
        // TTS page turning is switched off before the dialog appears.
        this.fragment.setTtsPageTurn(false);
        this.fragment.dialogWindow.show();
    }
}
