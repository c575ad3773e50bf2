package detail;

import android.app.Activity;
import android.view.View;

import book.BookController;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * The pull-down panel of the reader: the page view slides down to show it and back up to hide.
 */
public class BookDownloader {

    private final Activity mActivity;
    private final View mPageView;
    private final HighLighter mHighLighter;
    private final LayoutCore mCore;
    private final BookController mBook;

    public BookDownloader(Activity activity, View pageView, HighLighter highLighter, LayoutCore core, BookController book) {
        mActivity = activity;
        mPageView = pageView;
        mHighLighter = highLighter;
        mCore = core;
        mBook = book;
    }

    /** Slides the page back into place: mode 1 animates, any other mode jumps. */
    public void restore(int mode) {
        if (mPageView == null) {
            return;
        }
        if (mode == 1) {
            mPageView.animate().translationY(0).setDuration(200).start();
        } else {
            mPageView.setTranslationY(0);
        }
    }
}
