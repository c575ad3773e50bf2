package com.torbedor.iReader.bookshelf.item;

/** Where a shelf book came from; value is the code reported with the book. */
public class BookSource {

    public static final int LOCAL = 0;
    public static final int ONLINE = 1;
    public static final int CLOUD = 2;

    public int value;

    public BookSource() {
    }

    public BookSource(int value) {
        this.value = value;
    }

    public static BookSource of(int bookId, String filePath) {
        return new BookSource(bookId > 0 ? ONLINE : LOCAL);
    }
}
