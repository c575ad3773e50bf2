package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

import app.reader.chapter.BookSource;
import book.BookController;
import history.ReadHistoryDb;

/**
 * The book open in the reader, with what the engine reported about it (mBookProperty). Adds to
 * the controller what the reader's menus ask of a book: layout limits, bookmark limits and the
 * catalog's start and version.
 */
public class BookModel extends BookController implements BookSource {

    /** Most bookmarks one book keeps. */
    public static final int MAX_BOOKMARKS = 500;

    /** Book types laid out as fixed pages (comics, PDF). */
    public static final int TYPE_CARTOON = 28;
    public static final int TYPE_PDF = 12;

    /** What the engine knows of the open book; null until it is open. */
    public Book_Property mBookProperty;

    public BookModel(BookItem item) {
        super(item);
    }

    /** The book's record; the order tasks' name for getBookItem(). */
    public BookItem getItem() {
        return getBookItem();
    }

    /** The book's format type (BookItem.mType); 0 without a record. */
    public int getBookType() {
        return mBookItem == null ? 0 : mBookItem.mType;
    }

    public Book_Property getBookProperty() {
        return mBookProperty;
    }

    public LayoutCore getLayoutCore() {
        return mCore;
    }

    /** Pages keep the layout of the file (comics, PDF): no font, margin or flow changes. */
    @Override
    public boolean isFixedLayout() {
        return mBookItem != null
                && (mBookItem.isCartoon() || mBookItem.mType == TYPE_CARTOON || mBookItem.mType == TYPE_PDF);
    }

    /** The book is read page by page only (no scroll mode). */
    public boolean isPageModeOnly() {
        return isFixedLayout() || isScrollUnsupported();
    }

    /** A book without an online id (imported from the device). */
    @Override
    public boolean isLocalBook() {
        int id = mBookProperty != null ? mBookProperty.getBookId() : (mBookItem == null ? 0 : mBookItem.mBookID);
        return id <= 0;
    }

    public ArrayList<BookMark> getBookMarkList() {
        return getBookMarks();
    }

    /** True when no further bookmark may be added to this book. */
    public boolean isBookMarkLimitReached(String summary, float offsetX, float offsetY) {
        return getBookMarks().size() >= MAX_BOOKMARKS;
    }

    public boolean deleteBookMarks(List<BookMark> marks) {
        return marks != null && removeBookMarks(new ArrayList<BookMark>(marks));
    }

    /** Start index the catalog is built from (see LayoutCore.addCatalogStart). */
    public int getCatalogName() {
        return getCatalogStartIndex();
    }

    /** Version of the catalog (see LayoutCore.addCatalogStart). */
    public int getCatalogType() {
        return getCatalogVersion();
    }

    /**
     * Removes a book that is not on the shelf: its file, its book row with marks, and its
     * read-history entry. Does nothing for null.
     */
    public static void deleteBook(ReadHistoryModel model) {
        if (model == null) {
            return;
        }
        if (!TextUtils.isEmpty(model.bookPath)) {
            DBAdapter.getInstance().deleteBook(model.bookPath);
            FILE.delete(model.bookPath);
            ReadHistoryDb.getInstance().delete(model.bookPath);
        }
        if (!TextUtils.isEmpty(model.bookId)) {
            ReadHistoryDb.getInstance().delete(model.bookId);
        }
    }
}
