/*
 * Receives the note text, id and privacy flag produced by the PageTask that XiangfaRunnable shows.
 * The note is saved with the position data held by that runnable and applied to the fragment as a
 * remark. A cpl_xiangfa event is then recorded and the editor submit state is reset.
 */
package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import video.reward.EditorSubmitState;

import note.PageTask;

public class XiangfaCallback implements PageTask.PageCallback {

    public final XiangfaRunnable runnable;

    public XiangfaCallback(XiangfaRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(String content, String id, boolean is_private) {
        BookBrowserFragment.saveNote(runnable.fragment, content, runnable.bookId, runnable.chapterId, runnable.start, runnable.content, runnable.ratio, runnable.offset, id, is_private);
        BookBrowserFragment.applyRemarkAction(runnable.fragment, content, id, is_private);
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("bid", runnable.fragment.getBookIdText());
        param.put("cid", String.valueOf(runnable.fragment.getCatalogChapterId()));
        // type is "shuzhai" when isPageTurnAnimated is true and "xiangfa" otherwise, while scope
        // mirrors is_private.
        param.put("type", BookBrowserFragment.isPageTurnAnimated(runnable.fragment) ? "shuzhai" : "xiangfa");
        param.put("scope", is_private ? "private" : "all");
        BEvent.event("cpl_xiangfa", param);

        EditorSubmitState.getInstance().reset();
    }

}
