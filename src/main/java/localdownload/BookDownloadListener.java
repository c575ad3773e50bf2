package localdownload;

/** Told when a book download ends; success is false when it failed. */
public interface BookDownloadListener {

    void onEventProgress(BookDownloadEvent msg, boolean success);
}
