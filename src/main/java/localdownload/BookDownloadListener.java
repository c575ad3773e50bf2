package localdownload;

public interface BookDownloadListener {
}
