package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;

import note.ReadDialogFactory;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import event.ReadEventManager;

/**
 * Receives the note dialog result, then saves, applies and reports it.
 */
public class BookBrowserFragment$XiangfaDialogTask$XiangfaCallback
        implements ReadDialogFactory.ResultListener {
    public final BookBrowserFragment$XiangfaDialogTask task;

    public BookBrowserFragment$XiangfaDialogTask$XiangfaCallback(BookBrowserFragment$XiangfaDialogTask dialogTask) {
        this.task = dialogTask;
    }

    @Override
    public void onResult(String key, String content, boolean isChecked) {
        // The note is saved before it is applied. Both steps get the same key, content and checked
        // flag.
        BookBrowserFragment.saveNoteFor(this.task.fragment, key, this.task.bookId, this.task.chapterId, this.task.fileType,
                this.task.chapterName,
                this.task.price, this.task.discountType, content, isChecked);
        BookBrowserFragment.applyXiangfa(this.task.fragment, key, content, isChecked);

        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("bid", this.task.fragment.getBookIdText());
        values.put("cid", String.valueOf(this.task.fragment.getCurrentChapterId()));
        // The event type depends on the fragment's first-open state. A checked result is reported
        // as private scope, otherwise as all.
        values.put("type", BookBrowserFragment.isFirstOpen(this.task.fragment) ? "shuzhai" : "xiangfa");
        values.put("scope", isChecked ? "private" : "all");
        BEvent.event("cpl_xiangfa", values);
        // Read event state is reset after every result.
        ReadEventManager.getInstance().reset();
    }
}
