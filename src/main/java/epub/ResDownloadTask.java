package epub;

public class ResDownloadTask {
}
