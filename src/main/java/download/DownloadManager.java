package download;

public class DownloadManager {

    public static class Request {
    }
}
