package book;

import android.content.Context;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.view.CPTCommentLayout;

import app.talnoria.TalnoRiaManager;

/**
 * A book read chapter by chapter (each chapter its own file). Chapters whose file is not there
 * yet are missing; a missing chapter of a paid book must be bought first.
 */
public class ChapterBookController extends BookController {

    protected BookBrowserFragment mFragment;
    protected TalnoRiaManager mCommentManager;

    public ChapterBookController(BookItem item) {
        super(item);
    }

    @Override
    public boolean isSerialBook() {
        return true;
    }

    @Override
    public boolean isOnlineBook() {
        return mBookItem != null && mBookItem.mBookID > 0;
    }

    @Override
    public boolean isFeeDisabled() {
        return false;
    }

    public void setFragment(BookBrowserFragment fragment) {
        mFragment = fragment;
    }

    /** Whether chapter index (0-based) has no file yet. */
    public boolean isChapterMissing(int index) {
        return mCore != null && mCore.isMissingChap(index);
    }

    /** A missing chapter of a store book has to be bought before it is read. */
    public boolean isChapterNeedBuy(int index) {
        return isOnlineBook() && isChapterMissing(index);
    }

    /** The comment layout shown at the end of chapter index. */
    public CPTCommentLayout getChapterCommentLayout(int index) {
        if (mCommentManager == null) {
            mCommentManager = new TalnoRiaManager(mBookItem == null ? "0" : String.valueOf(mBookItem.mBookID));
        }
        return mCommentManager.createChapterLayout(index);
    }

    protected Context getContext() {
        return mFragment == null ? null : mFragment.getActivity();
    }

    /** Position of the start of chapter index. */
    protected String chapterStart(int index) {
        return core.createPosition(index, 0, false);
    }
}
