/*
 * Handles the save action of the idea dialog that ShowIdeaDialogTask opens. It stores a highlight
 * note made from the dialog's content, remark and privacy flag and the position data the task
 * captured. It then updates the fragment's chapter info, logs a "cpl_xiangfa" event and clears the
 * text selection.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaBundles;
import com.torbedor.iReader.read.ui.manager.ItemSelectListener;

class IdeaDialogCallback implements IdeaBundles.IdeaCallback {
    final ShowIdeaDialogTask task;

    /**
     * Internal helper class constructor.
     * @param task the task that opened the idea dialog
     */
    IdeaDialogCallback(ShowIdeaDialogTask task) {
        this.task = task;
    }

    @Override
    public void onIdeaSaved(String content, String remark, boolean isPrivate) {
        // Only the content, the remark and the privacy flag come from the dialog; the book,
        // chapter, offset, title, ratio and type are the values captured when the task was built.
        this.task.fragment.addHighLightNote(content, this.task.bookId, this.task.chapterId, this.task.offset, this.task.title, this.task.ratio, this.task.type, remark, isPrivate);
        this.task.fragment.setChapterInfo(content, remark, isPrivate);
        ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
        arrayMap.put("bid", this.task.fragment.getBookIdString());
        // The logged chapter is the fragment's current chapter index, not the task's chapterId
        // string.
        arrayMap.put("cid", String.valueOf(this.task.fragment.getCurrentChapterIndex2()));
        // The type is "shuzhai" when canShowRecommend is set and "xiangfa" otherwise; the scope
        // follows isPrivate.
        arrayMap.put("type", this.task.fragment.canShowRecommend ? "shuzhai" : "xiangfa");
        arrayMap.put("scope", isPrivate ? "private" : "all");
        BEvent.event("cpl_xiangfa", arrayMap);
        // The selection is cleared last, after the note and chapter info have been stored.
        ItemSelectListener.getInstance().clearSelection();
    }
}
