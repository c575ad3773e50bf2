/*
 * Searches and deletes the current user's read history on one shared background thread and posts
 * each result to the listener through a main-looper Handler. downloadAndOpen fetches a missing
 * book into a ".tmp" file beside its target path. On success it renames the file into place,
 * updates the item's and record's paths and opens the book; on failure it shows a network-error
 * toast.
 */
package model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import history.ReadHistoryDb;

/**
 * The read history of the signed-in user, newest first: searched by name and deleted off the
 * main thread; books whose file is gone are downloaded again (GET /api/book/download?bid=) and
 * opened.
 */
public class ReadHistoryModel {

    public static final String URL_BOOK_DOWNLOAD = URL.URL_BASE + "/api/book/download?bid=";

    /** Results of the model, told on the main thread. */
    public interface ReadHistoryModelListener {
        void onSearchResult(String keyword, List<ReadHistoryItem> result);

        void onDeleteFinished(Set<ReadHistoryItem> items);
    }

    /**
     * Static, so every instance queues on the same single thread and tasks run one at a time in
     * order. A search queued after a delete therefore sees the deletion.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final ReadHistoryModelListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ReadHistoryModel(ReadHistoryModelListener listener) {
        this.listener = listener;
    }

    /** The entries whose book name contains keyword, ignoring case; all for "". */
    public void search(final String keyword) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The keyword and book names are both lower-cased with Locale.ROOT, so matching
                // ignores case the same way on every device locale; for example, "abc" matches
                // "The ABC Book". A null or empty key matches every record. The listener still
                // receives the keyword exactly as passed, null included.
                String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
                final List<ReadHistoryItem> result = new ArrayList<>();
                for (com.torbedor.iReader.read.history.model.ReadHistoryModel record
                        : ReadHistoryDb.getInstance().queryByUser(Account.getInstance().getUserName())) {
                    String name = record.bookName == null ? "" : record.bookName.toLowerCase(Locale.ROOT);
                    if (key.isEmpty() || name.contains(key)) {
                        result.add(new ReadHistoryItem(record));
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchResult(keyword, result);
                    }
                });
            }
        });
    }

    /** Removes the entries (of every user) of these books. */
    public void delete(final Set<ReadHistoryItem> items) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Each item is removed by its id and by its file path, as two separate delete
                // calls. An empty key is skipped. The set is iterated on the background thread, so
                // the caller should leave it unchanged until onDeleteFinished.
                for (ReadHistoryItem item : items) {
                    if (!TextUtils.isEmpty(item.id)) {
                        ReadHistoryDb.getInstance().delete(item.id);
                    }
                    if (!TextUtils.isEmpty(item.filePath)) {
                        ReadHistoryDb.getInstance().delete(item.filePath);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteFinished(items);
                    }
                });
            }
        });
    }

    /** Downloads the book file of item again and opens it when it is there. */
    public void downloadAndOpen(final ReadHistoryItem item) {
        // Nothing happens for a null item, an item already downloading (this blocks a second
        // download of the same book), or a book id of zero or less.
        if (item == null || item.isLoading || item.record.getBookIdInt() <= 0) {
            return;
        }
        // With no stored path, the target becomes the book directory plus the id plus ".epub"; for
        // example, id 1234 gives "<bookDir>1234.epub" and "<bookDir>1234.epub.tmp" as the download
        // file.
        final String path = TextUtils.isEmpty(item.filePath)
                ? PATH.getBookDir() + item.record.getBookIdInt() + ".epub" : item.filePath;
        final String tmp = path + ".tmp";
        // Loading is set on the calling thread before the request starts, and cleared on the main
        // thread for both outcomes.
        item.setLoading(true);
        FILE.createDirWithFile(path);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Every other event type is ignored. Only an error or a finished file ends the
                // download.
                if (type != HttpEvent.EVENT_ERROR && type != HttpEvent.EVENT_FILE) {
                    return;
                }
                // Success needs both the file event and a successful rename; a failed rename is
                // reported like a network error. Deleting the tmp file afterwards removes any
                // leftover partial file.
                final boolean ok = type == HttpEvent.EVENT_FILE && FILE.rename(tmp, path);
                FILE.delete(tmp);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        item.setLoading(false);
                        if (ok) {
                            item.filePath = path;
                            item.record.bookPath = path;
                            PluginRely.openBook(path, true);
                        } else {
                            APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                        }
                    }
                });
            }
        });
        // The book id is appended to the download URL before URL.appendURLParam finishes it. The
        // file is written to the tmp path, never straight to the target.
        channel.downloadFile(URL.appendURLParam(URL_BOOK_DOWNLOAD + item.record.getBookIdInt()), tmp);
    }
}
