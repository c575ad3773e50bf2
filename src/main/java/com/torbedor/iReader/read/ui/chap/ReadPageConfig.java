package com.torbedor.iReader.read.ui.chap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookModel;

/** What the reading page's catalog lists need: the open book, the theme's text colour, switches. */
public class ReadPageConfig {

    private static final String KEY_WONDERFUL_NOTE_CLOSED = "wonderful_note_closed";

    private final BookModel bookModel;
    private final int themeColor;

    public ReadPageConfig(BookModel bookModel, int themeColor) {
        this.bookModel = bookModel;
        this.themeColor = themeColor;
    }

    public BookModel getBookModel() {
        return bookModel;
    }

    /** Text colour of the theme; 0 keeps the layout's colours. */
    public int getThemeColor() {
        return themeColor;
    }

    /** Whether the reader closed the best notes of other readers (kept for all books). */
    public boolean isWonderfulNoteClosed() {
        return SPHelper.getInstance().getBoolean(KEY_WONDERFUL_NOTE_CLOSED, false);
    }

    public void setWonderfulNoteClosed(boolean closed) {
        SPHelper.getInstance().setBoolean(KEY_WONDERFUL_NOTE_CLOSED, closed);
    }
}
