package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.torbedor.iReader.bookshelf.item.BookItem2;

import i8.OnBookClickListener;

/**
 * Shelf cell of the new shelf page: the classic BookImageView with the binding calls its
 * adapters use (books first, then their covers; folders show up to four small covers).
 */
public class BookImageView extends com.torbedor.iReader.bookshelf.ui.BookImageView {

    private String mFolderId;
    private OnBookClickListener mFolderCallback;

    public BookImageView(Context context) {
        super(context);
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears what a recycled cell showed before. */
    public void resetState() {
        reset();
        setVisibility(VISIBLE);
    }

    /** The picture behind a folder's small covers. */
    public void setItemBackground(int resId) {
        setPlaceholderDrawable(resId);
    }

    /** The book in cover slot index (0..3 of a folder, 0 for a single book). */
    public BookItem2 getCoverBook(int index) {
        return getBook(index);
    }

    public void clearBooks() {
        books.clear();
    }

    /** Drops the drawn covers; the next loadCover draws them again. */
    public void clearCover() {
        mainLayer = null;
        topLeftLayer = null;
        topRightLayer = null;
        bottomLeftLayer = null;
        bottomRightLayer = null;
        invalidate();
    }

    public void setFolderId(String folderId) {
        mFolderId = folderId;
        setItemId(folderId);
    }

    public String getFolderId() {
        return mFolderId;
    }

    public void setFolderCallback(OnBookClickListener callback) {
        mFolderCallback = callback;
    }

    /** A folder's "select all" mark was tapped. */
    public void onFolderSelectAll() {
        if (mFolderCallback != null && mFolderId != null) {
            mFolderCallback.selectAllInFolder(mFolderId);
        }
    }

    public void setNameTag(ShelfImageTextTag tag, String name) {
        setTitleText(tag, name);
    }

    public void setColoredNameTag(ShelfImageTextTag tag, String name, int colorRes) {
        setTitleTextWithColor(tag, name, colorRes);
    }

    public void setDescTag(ShelfImageTextTag tag, String desc) {
        setBottomLabel(tag, desc);
    }

    /** Adds the book to the cell (a folder keeps up to four). */
    public void bindBook(BookItem2 book) {
        if (book != null) {
            addBook(book);
        }
    }

    /** The book's exposure is reported when the cell is shown. */
    public void attachBook(BookItem2 book) {
        setBookEvent(book);
    }

    /**
     * Draws the cover of the book in slot index (10: a single book's cover); style is the
     * default cover picture of the book's type.
     */
    public void loadCover(Context context, int index, Bitmap style, String coverPath, String author, boolean flag,
                          String format, String extra) {
        bindBook(context, index, style, coverPath, flag, false, false, false);
    }

    /** Selected books of a folder, drawn as its badge. */
    public void setBookCount(int count) {
        setBadgeCount(count);
    }

    // ---- the classic grid adapter (bookshelf.adapter.BookshelfAdapter) names the same calls so

    public void resetItem() {
        resetState();
    }

    public void setFolderBackground(int resId) {
        setItemBackground(resId);
    }

    public BookItem2 getBookAt(int index) {
        return getCoverBook(index);
    }

    public void setFolder(boolean folder) {
        setFolderMode(folder);
    }

    public void setFolderName(String name) {
        setFolderId(name);
    }

    public void setOnFolderSelectAllListener(OnBookClickListener listener) {
        setFolderCallback(listener);
    }

    public void setmImageStatus(ImageStatus status) {
        setImageStatus(status);
    }

    public void setNameDrawable(ShelfImageTextTag tag, String name) {
        setNameTag(tag, name);
    }

    public void setNameDrawable(ShelfImageTextTag tag, String name, int colorRes) {
        setColoredNameTag(tag, name, colorRes);
    }

    public void setChapDrawable(ShelfImageTextTag tag, String text) {
        setDescTag(tag, text);
    }

    public void setExposeEvent(BookItem2 book) {
        attachBook(book);
    }

    /** Draws the cover of the book in slot index; the flags are the book's state marks. */
    public void setCover(Context context, int index, Bitmap style, String coverPath, int bookStatus, boolean flag,
                         boolean updated, boolean coverTag) {
        bindBook(context, index, style, coverPath, flag, false, false, false);
    }

    public void refreshCover() {
        clearCover();
    }

    public void setFolderSelectedBookCounts(int count) {
        setBookCount(count);
    }
}
