package detail;

public class BookDownloader {
}
