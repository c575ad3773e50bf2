package localdownload;

public class BookDownloadEvent {
}
