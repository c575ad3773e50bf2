/*
 * Adapts the shared shelf list held by BookshelfSyncManager for the classic grid adapter. The
 * count and each position are read from that manager on every call. Each entry is rebuilt as a
 * fresh wrapper with its folder info copied in, and folder contents are passed straight through,
 * so nothing is held here.
 */
package shelf;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.concurrent.CopyOnWriteArrayList;

import bookshelf.adapter.ShelfFolderInfo;

/** The shelf's entries (from BookshelfSyncManager) in the form the classic grid adapter reads. */
public class CoverUrlBuilder {

    public static class ShelfItemWrapper {
        public ShelfFolderInfo folderInfo;
        public BookItem2 book;
    }

    private static final CoverUrlBuilder INSTANCE = new CoverUrlBuilder();

    public static CoverUrlBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * False for a null wrapper or one without folder info; otherwise true only when the raw type
     * is 2.
     */
    public static boolean isFolder(ShelfItemWrapper wrapper) {
        return wrapper != null && wrapper.folderInfo != null && wrapper.folderInfo.type == 2;
    }

    public int getCount() {
        return BookshelfSyncManager.getInstance().getShelfItemCount();
    }

    public ShelfItemWrapper getItem(int position) {
        BookshelfSyncManager.ShelfItem entry = BookshelfSyncManager.getInstance().getShelfItem(position);
        if (entry == null || entry.item == null) {
            return null;
        }
        ShelfItemWrapper wrapper = new ShelfItemWrapper();
        ShelfFolderInfo info = new ShelfFolderInfo();
        info.type = entry.item.type;
        info.order = entry.item.order;
        // Folders are named by their entry id, other entries by their class name.
        info.folderName = entry.item.type == com.torbedor.iReader.bookshelf.ui.ShelfItem.TYPE_FOLDER
                ? entry.item.id : entry.item.className;
        wrapper.folderInfo = info;
        wrapper.book = entry.book;
        return wrapper;
    }

    public CopyOnWriteArrayList<BookItem2> getFolderBooks(String folderName) {
        return BookshelfSyncManager.getInstance().getFolderBooks(folderName);
    }
}
