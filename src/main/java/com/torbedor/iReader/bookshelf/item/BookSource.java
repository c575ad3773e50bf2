package com.torbedor.iReader.bookshelf.item;

/** Where a shelf book came from; value is the code reported with the book. */
public class BookSource {

    public static final int LOCAL = 0;
    public static final int ONLINE = 1;
    public static final int CLOUD = 2;

    public int value;
    /** 1 once the book has been opened (booklist.hasread). */
    public int readState;
    /** Read progress, 0 to 1 (booklist.readpercent). */
    public float readProgress;

    public BookSource() {
    }

    public BookSource(int value) {
        this.value = value;
    }

    public static BookSource of(int bookId, String filePath) {
        return new BookSource(bookId > 0 ? ONLINE : LOCAL);
    }
}
