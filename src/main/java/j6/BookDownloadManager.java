package j6;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

/** Download state of the cloud shelf's book files (kept by FileDownloadManager). */
public class BookDownloadManager {

    private static final BookDownloadManager INSTANCE = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return INSTANCE;
    }

    public DOWNLOAD_INFO getDownloadInfo(String filePath) {
        return FileDownloadManager.getInstance().getDownloadInfo(filePath);
    }
}
