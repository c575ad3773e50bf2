package com.torbedor.iReader.read.ui;

import autobuy.ChapterDownloadManager;

/**
 * Cancelling the order loading dialog closes the reader, unless the book is a serialized epub.
 */
class LoadingDialogCancelListener extends ChapterDownloadManager.CancelCallback {
    final DrmErrorListener owner;

    /**
     * Internal helper class constructor.
     * @param owner the listener that showed the loading dialog
     */
    LoadingDialogCancelListener(DrmErrorListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(Object obj) {
        super.onCancel(obj);
        if(!this.owner.fragment.isSerializedEpub) {
            this.owner.fragment.finish();
        }
    }
}
