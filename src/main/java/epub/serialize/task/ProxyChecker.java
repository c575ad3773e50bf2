package epub.serialize.task;

/**
 * Progress of downloading a book's chapters for offline reading.
 */
public class ProxyChecker {

    /** Chapters startIndex (inclusive) to endIndex (exclusive); currentIndex is being fetched. */
    public static class ChapDownloadProgress {
        public int startIndex;
        public int endIndex;
        public int currentIndex;

        public ChapDownloadProgress(int startIndex, int endIndex, int currentIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.currentIndex = currentIndex;
        }
    }
}
