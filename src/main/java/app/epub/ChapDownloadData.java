package app.epub;

import epub.serialize.task.ProxyChecker;

/**
 * Progress of a chapter-range download and the listeners that hear it.
 */
public class ChapDownloadData {

    /** Where a chapter-range download stands: chapters startIndex to endIndex, now at currentIndex. */
    public static class DownloadEvent extends ProxyChecker.ChapDownloadProgress {
        public DownloadEvent(int startIndex, int endIndex, int currentIndex) {
            super(startIndex, endIndex, currentIndex);
        }
    }

    /** Hears the progress of a download; success is false when it failed. */
    public interface DownloadProgressListener {
        void onEventProgress(DownloadEvent event, boolean success);
    }

    /** The reading screen's listener for chapter downloads. */
    public interface DownloadListener extends DownloadProgressListener {
    }

    /** Hears a whole download finish. */
    public interface Listener {
        void onFinish(boolean success);
    }
}
