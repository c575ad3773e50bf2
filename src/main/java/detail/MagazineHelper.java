package detail;

import android.app.Activity;

import book.BookController;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * For a magazine issue: the other issues of the same magazine that are on the shelf.
 */
public class MagazineHelper {

    private final Activity mActivity;
    private final LayoutCore mCore;
    private final BookController mBook;
    private final List<BookItem> mIssues = new ArrayList<BookItem>();

    public MagazineHelper(Activity activity, LayoutCore core, BookController book) {
        mActivity = activity;
        mCore = core;
        mBook = book;
    }

    /** Loads the shelf issues that share this issue's magazine (resource) id. */
    public void loadMagazineData() {
        mIssues.clear();
        BookItem item = mBook == null ? null : mBook.getBookItem();
        if (item == null || item.mResourceId == 0) {
            return;
        }
        for (BookItem other : com.torbedor.iReader.DB.DBAdapter.getInstance().queryALLBook()) {
            if (other.mResourceId == item.mResourceId && other.mID != item.mID) {
                mIssues.add(other);
            }
        }
    }

    public List<BookItem> getIssues() {
        return mIssues;
    }
}
