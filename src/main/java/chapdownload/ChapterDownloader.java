package chapdownload;

public class ChapterDownloader {
}
