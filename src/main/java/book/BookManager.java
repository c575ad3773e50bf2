package book;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The book the reader has open: its shelf record and what kind of book it is.
 */
public abstract class BookManager implements app.reader.chapter.BookSource {

    public abstract BookItem getBookItem();

    /** Whether the book is read chapter by chapter from a serial source (online chapters). */
    public boolean isSerialBook() {
        return false;
    }
}
