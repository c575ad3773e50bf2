package app.epub;

public class ChapDownloadData {

    public static class DownloadEvent {
    }

    public interface DownloadListener {
    }

    public interface DownloadProgressListener {
    }

    public interface Listener {
    }
}
