/*
 * Plain holder shaped like the recommendation answer: nested Body and Book classes mirror the JSON
 * nesting, one public field per key.
 */
package com.torbedor.iReader.bookshelf.bean;

import java.util.List;

/**
 * Answer of the cold-start book recommendation:
 * {"code":0,"msg":"","body":{"books":[{"id":123,"bookName":"...","author":"...","picUrl":"..."}]}}.
 */
public class ColdRecBook {
    public int code;
    public String msg;
    public Body body;

    public static class Body {
        public List<Book> books;
    }

    public static class Book {
        public int id;
        public String bookName;
        public String author;
        public String picUrl;
    }
}
