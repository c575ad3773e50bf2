package epub;

public class ChapDownloadManager {
}
