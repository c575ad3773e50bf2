package com.torbedor.iReader.module.idriver.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the jump to a book recommended at a chapter end. The book being read when the
 * jump happens is the record book: leaving the recommended book goes back to it. The book opened
 * that way is the open book, which the reader treats differently (no sync prompt, only the
 * recommendation ad item) until it is closed.
 */
public class ChapterRecBookManager {

    private static volatile ChapterRecBookManager sInstance;

    private Integer recordBookId;
    private Integer openBookId;
    private final Set<Integer> addedToShelf = new HashSet<>();

    public static ChapterRecBookManager getInstance() {
        if (sInstance == null) {
            synchronized (ChapterRecBookManager.class) {
                if (sInstance == null) {
                    sInstance = new ChapterRecBookManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Remembers the book to go back to, set when the reader jumps to a recommended book.
     */
    public synchronized void setRecordBookId(Integer bookId) {
        recordBookId = bookId;
    }

    public synchronized Integer getRecordBookId() {
        return recordBookId;
    }

    public synchronized boolean isNeedOpenRecordBook() {
        return recordBookId != null;
    }

    /**
     * Marks bookId as the book being opened by the manager. The record is used up by this, so
     * leaving that book finishes the reader normally.
     */
    public synchronized void setOpenBookId(Integer bookId) {
        openBookId = bookId;
        recordBookId = null;
    }

    public synchronized boolean isBookIdByOpen(String bookKey) {
        return openBookId != null && String.valueOf(openBookId).equals(bookKey);
    }

    /**
     * Called when a reader closes: the open mark ends with the book that carried it.
     */
    public synchronized void onDestroyInOpenBook(String bookKey) {
        if (isBookIdByOpen(bookKey)) {
            openBookId = null;
        }
    }

    /**
     * Records whether the user added bookId to the shelf while reading it.
     */
    public synchronized void fixAddShelf(int bookId, boolean added) {
        if (added) {
            addedToShelf.add(bookId);
        } else {
            addedToShelf.remove(bookId);
        }
    }

    public synchronized boolean isAddShelf(int bookId) {
        return addedToShelf.contains(bookId);
    }
}
