package shelf;

import shelfbean.BookInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The books of the shelf, as the shelf screen loaded them.
 */
public class ShelfDataManager {

    private static final ShelfDataManager INSTANCE = new ShelfDataManager();

    private final CopyOnWriteArrayList<BookInfo> mBooks = new CopyOnWriteArrayList<>();

    public static ShelfDataManager getInstance() {
        return INSTANCE;
    }

    public CopyOnWriteArrayList<BookInfo> getBookList() {
        return mBooks;
    }
}
