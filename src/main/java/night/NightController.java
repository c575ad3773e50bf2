package night;

import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/** The red-envelope task shown on a chapter end page, and its day/night look. */
public class NightController {
    private RedEnvelopesTask mCurrentTask;
    private boolean mNight;
    private String mScreen;
    private int mBookId;
    private int mChapterId;

    public NightController(RedEnvelopesTask task) {
        mCurrentTask = task;
    }

    /** Shows the task for chapter chapterId of book bookId on screen screenName. */
    public void show(String screenName, int bookId, int chapterId) {
        mScreen = screenName;
        mBookId = bookId;
        mChapterId = chapterId;
    }

    public RedEnvelopesTask getCurrentTask() {
        return mCurrentTask;
    }

    public void setCurrentTask(RedEnvelopesTask task) {
        mCurrentTask = task;
    }

    public void setNightMode(boolean night) {
        mNight = night;
    }

    public boolean isNightMode() {
        return mNight;
    }
}
