package download;

public class ChapPackDownloader {
}
