package note;

import android.app.Activity;
import android.os.Bundle;

import reader.ReadDialogFactory;

/** The note (idea) editor for a selected passage; the same dialog as ReadDialogFactory. */
public class PageTask extends ReadDialogFactory {

    public interface PageCallback {
        /**
         * @param content   the note written
         * @param id        the passage the note is about
         * @param isPrivate whether the note stays private
         */
        void onResult(String content, String id, boolean isPrivate);
    }

    public PageTask(Activity activity, final PageCallback callback, Bundle options) {
        super(activity, new ReadDialogFactory.ResultListener() {
            @Override
            public void onResult(String idea, String quote, boolean onlyForSelf) {
                if (callback != null) {
                    callback.onResult(idea, quote, onlyForSelf);
                }
            }
        }, options);
    }
}
