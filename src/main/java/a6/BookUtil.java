/*
 * Gets a cloud book readable. downloadBook always calls addToShelf first, so that a shelf row
 * exists, and then does one of three things: it hands a complete file to the listener for opening,
 * reports failure when there is no download URL, or queues the file with FileDownloadManager and
 * watches it. A listener made for each call, matched by file path, writes the final status back
 * into the CloudBook and reports the end through the handler or, when there is no handler, through
 * the listener.
 */
package a6;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.MultiShapeView;

/** Puts cloud books back on the shelf and downloads their files. */
public class BookUtil {

    /** Message sent to the caller's handler when a download ends: obj file path, arg1 1 success. */
    public static final int MSG_DOWNLOAD_DONE = 920001;

    /**
     * Callbacks of downloadBook. onOpenBook comes when the file is already complete.
     * onBookStatusChanged and onStatusChanged come once each, with the book id, when a download
     * starts. onDownloadFinished comes on a missing URL or, only when no handler was given, at the
     * end of the download.
     */
    public interface BookOperationListener {
        void onBookStatusChanged(int resourceId, CloudBook book);

        void onStatusChanged(int resourceId, String filePath);

        void onDownloadFinished(String filePath, boolean success);

        void onOpenBook(CloudBook book, MultiShapeView multiImageView);
    }

    /**
     * Puts the book on the shelf (if it is not) and fetches its file; a book whose file is
     * already complete is opened instead. The handler gets MSG_DOWNLOAD_DONE when the file is done.
     */
    public static void downloadBook(final CloudBook book, final Handler handler, final MultiShapeView cover,
                                    final BookOperationListener listener) {
        if (book == null) {
            return;
        }
        // This runs before any check, so even a book that is only opened ends up on the shelf.
        addToShelf(book);
        String path = book.getFilePath();
        // Both conditions are needed: an existing file whose status is not finished is treated as
        // partial and goes on to be downloaded again.
        if (FILE.isExist(path) && book.mDownStatus == DOWNLOAD_INFO.STATUS_FINISHED) {
            if (listener != null) {
                listener.onOpenBook(book, cover);
            }
            return;
        }
        if (TextUtils.isEmpty(book.mDownloadUrl)) {
            if (listener != null) {
                listener.onDownloadFinished(path, false);
            }
            return;
        }
        book.mDownStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        if (listener != null) {
            listener.onBookStatusChanged(book.mBookId, book);
            listener.onStatusChanged(book.mBookId, path);
        }
        // The listener is registered before add and start so that any change they report already
        // reaches it. Events for other paths are ignored, and the listener stays registered until
        // this path ends as finished or failed.
        FileDownloadManager.getInstance().addListener(new FileDownloadManager.DownloadListener() {
            @Override
            public void onDownloadChanged(FileDownloadInfor info) {
                if (info == null || info.mDownload_INFO == null || !path.equals(info.getFilePath())) {
                    return;
                }
                int status = info.mDownload_INFO.downloadStatus;
                if (status == DOWNLOAD_INFO.STATUS_FINISHED || status == DOWNLOAD_INFO.STATUS_FAILED) {
                    FileDownloadManager.getInstance().removeListener(this);
                    boolean success = status == DOWNLOAD_INFO.STATUS_FINISHED;
                    book.mDownStatus = status;
                    // The handler takes precedence: when one is given, the listener gets no
                    // onDownloadFinished here.
                    if (handler != null) {
                        Message msg = Message.obtain(handler, MSG_DOWNLOAD_DONE, success ? 1 : 0, 0, path);
                        handler.sendMessage(msg);
                    } else if (listener != null) {
                        listener.onDownloadFinished(path, success);
                    }
                }
            }
        });
        FileDownloadInfor infor = new FileDownloadInfor(1, path, 0, book.mDownloadUrl, book.mCoverUrl,
                book.getBookName(), null, null, null, null, 0, book.getBookName(), false, null, "book", "cloud");
        FileDownloadManager.getInstance().add(infor);
        FileDownloadManager.getInstance().start(path);
    }

    /** Adds a shelf entry for the book; online books need no file. */
    public static boolean addToShelf(CloudBook book) {
        // The book must be non-null; downloadBook checks that before calling. Nothing is written
        // when the book is already flagged or the database already has its id. The flag is set
        // either way, so later calls skip the database query.
        if (book.mIsInBookShelf || DBAdapter.getInstance().queryBookID(book.mBookId) != null) {
            book.mIsInBookShelf = true;
            return false;
        }
        BookItem item = new BookItem();
        item.mBookID = book.mBookId;
        item.mName = book.getBookName();
        item.mFile = book.getFilePath();
        item.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().insertBook(item);
        book.mIsInBookShelf = true;
        PluginRely.sendLocalBroadcast("com.torbedor.iReader.bookshelf.refresh");
        return true;
    }
}
