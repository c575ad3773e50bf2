/*
 * Turns the shared shelf list of BookshelfSyncManager into plain rows built from this package's
 * own models. loadShelfItems asks that manager to load. Count, entries and folder contents are
 * then read from it on each call and returned as new copies, so nothing is cached here. Books from
 * an entry and from a folder go through the same toInfo mapping.
 */
package shelfdata;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.concurrent.CopyOnWriteArrayList;

import app.shelf.ShelfItem;
import shelfmodel.BookInfo;

/** The shelf's entries (from BookshelfSyncManager) as plain rows: entry type, folder, book ids. */
public class ShelfDataManager {

    public static class ShelfEntry {
        public ShelfItem item;
        public BookInfo book;
    }

    private static final ShelfDataManager INSTANCE = new ShelfDataManager();

    public static ShelfDataManager getInstance() {
        return INSTANCE;
    }

    public void loadShelfItems() {
        BookshelfSyncManager.getInstance().ensureLoaded();
    }

    public int getShelfItemCount() {
        return BookshelfSyncManager.getInstance().getShelfItemCount();
    }

    public ShelfEntry getShelfEntry(int index) {
        BookshelfSyncManager.ShelfItem source = BookshelfSyncManager.getInstance().getShelfItem(index);
        if (source == null || source.item == null) {
            return null;
        }
        ShelfEntry entry = new ShelfEntry();
        ShelfItem item = new ShelfItem();
        item.type = source.item.type;
        item.order = source.item.order;
        // The row's class is the entry id for folders and the class name otherwise.
        item.itemClass = source.item.type == com.torbedor.iReader.bookshelf.ui.ShelfItem.TYPE_FOLDER
                ? source.item.id : source.item.className;
        // Entries without a book keep id 0 and a null book; otherwise the row id is the book's id
        // narrowed to int.
        if (source.book != null) {
            item.id = (int) source.book.id;
            entry.book = toInfo(source.book);
        }
        entry.item = item;
        return entry;
    }

    /** The books of a folder; empty when it has none. */
    public CopyOnWriteArrayList<BookInfo> getFolderBooks(String folder) {
        // A new list is returned even when the manager gives null, and null books are skipped, so
        // callers can iterate without checks.
        CopyOnWriteArrayList<BookInfo> result = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<BookItem2> books = BookshelfSyncManager.getInstance().getFolderBooks(folder);
        if (books != null) {
            for (BookItem2 book : books) {
                if (book != null) {
                    result.add(toInfo(book));
                }
            }
        }
        return result;
    }

    private static BookInfo toInfo(BookItem2 book) {
        BookInfo info = new BookInfo();
        info.id = (int) book.id;
        info.bookId = book.bookId;
        // The book name wins; the plain name is used only when the book name is null.
        info.name = book.bookName != null ? book.bookName : book.name;
        info.author = book.author;
        info.bookType = book.bookType;
        info.coverPath = book.coverPath;
        info.filePath = book.filePath;
        info.readPosition = book.readPosition;
        // readPercent is kept as text, so the number is stored in its String.valueOf form.
        info.readPercent = String.valueOf(book.readPercent);
        return info;
    }
}
