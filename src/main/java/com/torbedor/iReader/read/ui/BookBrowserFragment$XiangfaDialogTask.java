package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import note.ReadDialogFactory;

/**
 * Shows the note dialog for one chapter. Book, chapter, file type, price and discount are kept so
 * the callback saves the note with the same data.
 */
public class BookBrowserFragment$XiangfaDialogTask
        implements Runnable {
    public final int discountType;
    public final Bundle extras;
    public final BookBrowserFragment fragment;
    public final int fileType;
    public final String bookId;
    public final String chapterId;
    public final String chapterName;
    public final double price;

    public BookBrowserFragment$XiangfaDialogTask(BookBrowserFragment fragment, String bookId, String chapterId, int fileType, String chapterName,
                                          double price, int discountType, Bundle extras) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.fileType = fileType;
        this.chapterName = chapterName;
        this.price = price;
        this.discountType = discountType;
        this.extras = extras;
    }

    @Override
    public void run() {
        // The dialog is stored on the fragment before show(). show() is then called on the stored
        // instance, so the fragment holds the dialog that is showing.
        BookBrowserFragment
                .setVoiceTrack(this.fragment, new ReadDialogFactory(fragment.getActivity(), new BookBrowserFragment$XiangfaDialogTask$XiangfaCallback(this), extras));
        BookBrowserFragment.getVoiceTrack(this.fragment).show();
    }
}
