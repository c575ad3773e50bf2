package controller;

import book.ChapterBookController;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A serialized EPUB: its chapters arrive as separate packages.
 */
public class SerialEpubController extends ChapterBookController {

    public SerialEpubController(BookItem item) {
        super(item);
    }

    /** Whether chapter index (0-based) has not been downloaded. */
    public boolean isChapterAbsent(int index) {
        return isChapterMissing(index);
    }
}
