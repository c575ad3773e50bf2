package task;

public class DownloadTask {
}
