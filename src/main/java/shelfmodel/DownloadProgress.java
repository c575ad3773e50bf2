package shelfmodel;

/** Download state of a shelf book's file: progress 0..1 and a DOWNLOAD_INFO status. */
public class DownloadProgress {
    /** Key of the file (its path's hash), 0 when the book has no online file. */
    public int key;
    public float progress;
    public int status;

    public DownloadProgress() {
    }

    public DownloadProgress(int key) {
        this.key = key;
    }
}
