package loader;

import app.gold.timing.GoldTask;
import chapter.AdChapterInfo;
import task.DownloadTask;

/**
 * What the reading screen loads for an open chapter besides its text: the chapter's ad info,
 * a pushed book task and a timing (coin) task.
 */
public class BookLoader {

    /** Results of one chapter-info request; each part arrives on its own. */
    public interface Callback {

        void onAdLoaded(AdChapterInfo info);

        void onPushTaskLoaded(DownloadTask task);

        void onTimingLoaded(GoldTask task);

        void onLoadFail();
    }
}
