package com.torbedor.iReader.idea;

import android.app.Activity;
import android.os.Bundle;

import reader.ReadDialogFactory;

/** The idea (note) dialog of a selected passage; the same dialog as ReadDialogFactory. */
public class IdeaBundles extends ReadDialogFactory {

    public interface IdeaCallback {
        /**
         * @param content   the idea written
         * @param remark    the passage it is about
         * @param isPrivate whether it stays private
         */
        void onIdeaSaved(String content, String remark, boolean isPrivate);
    }

    public IdeaBundles(Activity activity, final IdeaCallback callback, Bundle args) {
        super(activity, new ReadDialogFactory.ResultListener() {
            @Override
            public void onResult(String idea, String quote, boolean onlyForSelf) {
                if (callback != null) {
                    callback.onIdeaSaved(idea, quote, onlyForSelf);
                }
            }
        }, args);
    }
}
