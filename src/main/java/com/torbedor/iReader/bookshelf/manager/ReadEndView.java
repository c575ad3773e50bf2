package com.torbedor.iReader.bookshelf.manager;

/**
 * Tells the shelf views that the book list changed in the database (e.g. after a server merge),
 * and gives the cover address of a book.
 */
public class ReadEndView {

    private static final ReadEndView INSTANCE = new ReadEndView();

    public static ReadEndView getInstance() {
        return INSTANCE;
    }

    /** The shelf is read again the next time it is shown. */
    public void refresh() {
        BookshelfSyncManager.getInstance().markDirty();
    }

    public static String getCoverUrl(int type, int bookId) {
        return BookshelfSyncManager.getCoverUrl(type, bookId);
    }
}
