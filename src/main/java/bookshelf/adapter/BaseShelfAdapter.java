package bookshelf.adapter;

import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.vellelor.iReaderFree.R;

/** Base of the classic shelf grid adapter: a book's progress line under its name. */
public abstract class BaseShelfAdapter extends BaseAdapter {

    /** Unread chapters, or that the book is read to the end. */
    protected void bindBookState(BookImageView view, BookItem2 book) {
        String desc;
        if (book.readChapter <= 0 || book.chapterCount <= 0) {
            desc = APP.getString(R.string.book_chap_default);
        } else if (book.chapterCount - book.readChapter <= 0) {
            desc = book.isFinished() ? "已读完" : "已读完最新章节";
        } else {
            desc = String.format(APP.getString(R.string.book_shelf_read_progress_grid), book.chapterCount - book.readChapter);
        }
        view.setChapDrawable(new AdHelper2(), desc);
    }
}
