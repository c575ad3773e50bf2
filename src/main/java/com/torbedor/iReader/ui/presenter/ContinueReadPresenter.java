package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper2;
import com.torbedor.iReader.bookshelf.coldread.ColdStartHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;

/**
 * Presenter of the book store tab: the book read last (offered by the "continue reading" pop
 * and as the search suggestion) and opening it again.
 */
public class ContinueReadPresenter extends FragmentPresenter<BookLibraryFragment> {

    private ReadHistoryModel mLastRead;

    public ContinueReadPresenter(BookLibraryFragment view) {
        super(view);
    }

    /** Loads the book read last. */
    public void loadData() {
        mLastRead = ColdStartHelper.getLastReadModel();
    }

    /** The word shown in the search bar: the name of the book read last, or "". */
    public String getSearchWord() {
        return mLastRead == null || mLastRead.bookName == null ? "" : mLastRead.bookName;
    }

    /** The keyword the search page starts with. */
    public String getSearchKeyword() {
        return getSearchWord();
    }

    /**
     * Opens the book of the clicked pop again, the way it was left: listened to or read. The
     * clicked view carries the history record as its tag.
     */
    public void onContinueReadClick(View v, int viewId) {
        Object tag = v == null ? null : v.getTag();
        if (!(tag instanceof ReadHistoryModel)) {
            return;
        }
        ReadHistoryModel record = (ReadHistoryModel) tag;
        boolean tts = "true".equals(record.isLastReadStatusTTS);
        BookItem bookItem = TextUtils.isEmpty(record.bookPath) ? null : DBAdapter.getInstance().queryBook(record.bookPath);
        if (tts) {
            ColdStartHelper.openColdBook(record, bookItem, tts);
        } else {
            // a book that was read opens in the reader (online when there is no local file) where it was left
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(record.bookPath)) {
                bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, record.bookPath);
            }
            bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, record.chapIndex);
            bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, record.readposition);
            EntranceHelper2.openBook(record.getBookIdInt(), bundle);
        }
        if (isViewAttached()) {
            getView().hideColdOpenPop();
        }
    }
}
