package com.torbedor.iReader.bookshelf.item;

/** An item of the bookshelf edit bar. */
public class BookshelfMenuItem {

    public int id;
    public String text;

    public BookshelfMenuItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
