/*
 * Plain holder for the properties read from a book file's header: public fields that can be set
 * directly, most paired with a getter that returns the stored value unchanged.
 */
package com.torbedor.iReader.JNI.runtime;

/**
 * Properties the layout core reads from a book file's header.
 */
public class Book_Property {
    public int bookId;
    public String bookName;
    public String bookAuthor;
    public int bookType;
    /**
     * Kept apart from bookType; getZYBookType returns only this field.
     */
    public int zyBookType;
    public int bookMagazineId;
    public String bookMagazineName;
    public boolean online;
    public boolean zyEpub;
    /**
     * Set separately from zyEpub; isZYEpubTrail reads only this flag.
     */
    public boolean zyEpubTrail;
    public boolean isFineBookNotFromEbk;

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public int getBookType() {
        return bookType;
    }

    public int getZYBookType() {
        return zyBookType;
    }

    public int getBookMagazineId() {
        return bookMagazineId;
    }

    public String getBookMagazineName() {
        return bookMagazineName;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isZYEpub() {
        return zyEpub;
    }

    public boolean isZYEpubTrail() {
        return zyEpubTrail;
    }
}
