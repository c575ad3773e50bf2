package com.torbedor.iReader.bookshelf.bean;

/** A book of the shelf's exclusive book list slot. */
public class BookInfo {

    public int bookId;
    public String name;
}
