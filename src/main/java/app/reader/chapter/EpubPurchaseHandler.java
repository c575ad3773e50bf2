/*
 * Two ChapterLoader hooks for books fetched as a whole EPUB. downloadEpub builds a URL from the
 * book type, targets an .epub file in the book directory and starts the download only when a
 * network is present. It then shows a progress dialog whose cancel stops that path's download.
 * refresh applies FeeManager's pending state to the current book item and then clears it. refresh
 * also finishes the current activity when a type-5 book is open while TTS is running.
 */
package app.reader.chapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.tools.LOG;

/**
 * Chapter loader for EPUB books: downloads the whole book as an EPUB and applies
 * the pending fee results when refreshed.
 */
public class EpubPurchaseHandler extends ChapterLoader {

    public EpubPurchaseHandler(com.torbedor.iReader.read.Book.BookModel book) {
        super(book);
    }

    @Override
    public void downloadEpub(int bookType, String fileName) {
        // Book type 0 returns at once, with no download and no dialog.
        if (bookType == 0) {
            return;
        }

        try {
            String url = com.torbedor.iReader.core.ebk3.Ebk3Manager.getInstance().getDownloadUrl(bookType);
            url = URL.appendURLParam(url + "&pk=EPS");

            String path = PATH.getBookDir() + fileName + ".epub";

            // -1 means no network connection
            if (Device.getNetType() != -1) {
                FeeManager.getInstance().startDownload(url, path, 4);
            } else {
                APP.showToast(R.string.tip_net_error);
                return;
            }

            // The dialog opens only after the download has started. The file path is handed in as
            // the dialog's object so the cancel handler knows which download to cancel.
            APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.OnDialogCancelListener() {
                @Override
                public void onCancel(Object obj) {
                    String path = (String) obj;
                    FeeManager.getInstance().cancelDownload(path);
                }
            }, path);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets no sign of failure.
            LOG.e(e);
        }
    }

    @Override
    void refresh() {
        if (FeeManager.getInstance().hasPendingState()) {
            if (FeeManager.getInstance().isAutoOrder() && book.getBookItem() != null) {
                book.getBookItem().mAutoOrder = 1;
            }

            boolean autoReload = FeeManager.getInstance().isBookDownloading();
            String bookPath = FeeManager.getInstance().getBookPath();
            // For resource type 1, download status is updated only when the downloading file is
            // this book's file. Other resource types take it whenever a download is running.
            if (autoReload && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(bookPath))) {
                book.getBookItem().mDownStatus = 3;
                book.getBookItem().mDownUrl = FeeManager.getInstance().getDownloadUrl();
            }
            // Clearing after applying means a later refresh will not reapply the same results.
            FeeManager.getInstance().clearPendingState();
        }

        if (book != null && book.getBookProperty() != null
                && book.getBookProperty().getBookType() == 5
                && TtsController.isRunning()) {
            APP.getCurrActivity().finish();
        }
    }
}
