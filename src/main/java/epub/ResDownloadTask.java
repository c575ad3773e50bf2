package epub;

import task.Task;
import task.TaskResult;

/** Download of a book's resource package (url) to resPath. */
public class ResDownloadTask extends Task {
    public final int bookId;
    public final String url;
    public final String resPath;

    public ResDownloadTask(int bookId, String url, String resPath) {
        this.bookId = bookId;
        this.url = url;
        this.resPath = resPath;
    }

    /** The download itself is run by EpubResManager. */
    @Override
    protected TaskResult execute() {
        return null;
    }
}
