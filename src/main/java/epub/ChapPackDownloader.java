/*
 * Puts an online book on the shelf and then downloads its chapter pack. The shelf row is written
 * first, so the book appears even when the pack has no download URL. The download is queued and
 * started in FileDownloadManager under the same path that the shelf row points to.
 */
package epub;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Puts an online book on the shelf and downloads its chapter pack into the book folder
 * (PATH.getBookDir() + bookId + ".zyepub").
 */
public class ChapPackDownloader {

    /** FileDownloadInfor type of a book file. */
    public static final int TYPE_BOOK = 1;

    private static final ChapPackDownloader INSTANCE = new ChapPackDownloader();

    public static ChapPackDownloader getInstance() {
        return INSTANCE;
    }

    /** source says who asked (e.g. 7: shelf recommendation). */
    public void download(BookCatalog catalog, int source, ChapPackFeeInfo pack) {
        // A missing catalog or pack, or a book id of zero or below, does nothing at all, so
        // neither a shelf row nor a download is made.
        if (catalog == null || pack == null || catalog.bookId <= 0) {
            return;
        }
        // Example: bookId 123 gives PATH.getBookDir() + "123.zyepub", which is used both as the
        // shelf file and as the download target.
        String path = PATH.getBookDir() + catalog.bookId + ".zyepub";
        // A row is only inserted when none exists yet for the id, so calling this again for the
        // same book adds no duplicate.
        if (DBAdapter.getInstance().queryBookID(catalog.bookId) == null) {
            BookItem book = new BookItem();
            book.mBookID = catalog.bookId;
            // When the pack has no name, the id text stands in, so bookId 123 is shown as "123".
            book.mName = TextUtils.isEmpty(pack.bookName) ? String.valueOf(catalog.bookId) : pack.bookName;
            book.mFile = path;
            book.mType = catalog.bookType;
            book.mReadTime = System.currentTimeMillis();
            DBAdapter.getInstance().insertBook(book);
            // This broadcast tells the shelf to reload now that the new row exists.
            PluginRely.sendLocalBroadcast("com.torbedor.iReader.bookshelf.refresh");
        }
        // Without a URL the method stops here, after the shelf work is done.
        if (TextUtils.isEmpty(pack.downloadURL)) {
            return;
        }
        FileDownloadInfor infor = new FileDownloadInfor(TYPE_BOOK, path, 0, pack.downloadURL, null,
                pack.bookName, null, null, null, null, 0, pack.bookName, true, null, "book", String.valueOf(source));
        FileDownloadManager.getInstance().add(infor);
        // The download is started by its path, which is the key it was added under.
        FileDownloadManager.getInstance().start(path);
    }
}
