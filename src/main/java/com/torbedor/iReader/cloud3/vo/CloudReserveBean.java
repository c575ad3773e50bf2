package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;
import java.util.List;

import f6.CloudItem;

/** Books the user reserved before they come out. */
public class CloudReserveBean {
    public List<CloudReserveItem> items = new ArrayList<>();

    public static class CloudReserveItem extends CloudItem {
        public int bookId;
        public String bookName;
        /** Text under the book (e.g. release date) and of its button; empty once bought. */
        public String tipText;
        public String buttonText;

        @Override
        public String getBookId() {
            return String.valueOf(bookId);
        }

        @Override
        public String getBookName() {
            return bookName == null ? "" : bookName;
        }

        @Override
        public String getFilePath() {
            return "";
        }
    }
}
