package com.torbedor.iReader.core.serializedEpub.bean;

/** The book a chapter-pack download belongs to. */
public class BookCatalog {
    public int bookId;
    public int bookType;
}
