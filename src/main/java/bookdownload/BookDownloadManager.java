package bookdownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.FILE;
import com.vellelor.iReaderFree.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Whole books downloaded from links in chapters (GET /api/book/download?bid= -> the book file),
 * several at a time, each to its own path. Paths in progress are kept in
 * core.ebk3.BookDownloadManager so the shelf can tell.
 */
public class BookDownloadManager {

    public static final String URL_BOOK_DOWNLOAD = URL.URL_BASE + "/api/book/download";

    private static final BookDownloadManager INSTANCE = new BookDownloadManager();

    private final Map<String, Download> downloads = new HashMap<>();

    public static BookDownloadManager getInstance() {
        return INSTANCE;
    }

    /** The address of the book's epub file. */
    public String getEpubDownloadUrl(int bookId) {
        return URL_BOOK_DOWNLOAD + "?bid=" + bookId;
    }

    /**
     * Downloads the book file to path. params are the download's options (DRM licence, version,
     * resource); none of them changes how the file is fetched here.
     */
    public synchronized void addDownload(int bookId, final String path, int type, String name, String url,
                                         HashMap<String, Object> params) {
        if (url == null || path == null || downloads.containsKey(path)) {
            return;
        }
        FILE.createDirWithFile(path);
        Download download = new Download(url, path);
        download.setListener(new Download.DownloadListener() {
            @Override
            public void onProgress(Download d) {
            }

            @Override
            public void onFinish(Download d, boolean success) {
                synchronized (BookDownloadManager.this) {
                    downloads.remove(path);
                }
                com.torbedor.iReader.core.ebk3.BookDownloadManager.getInstance().remove(path);
                if (!success) {
                    APP.showToast(R.string.tip_net_error);
                }
            }
        });
        downloads.put(path, download);
        com.torbedor.iReader.core.ebk3.BookDownloadManager.getInstance().add(path);
        download.start();
    }

    public synchronized void cancel(String path) {
        Download download = downloads.remove(path);
        if (download != null) {
            download.cancel();
        }
        com.torbedor.iReader.core.ebk3.BookDownloadManager.getInstance().remove(path);
    }
}
