package goldtask;

/**
 * The reward task of reading: counts from the first book opened.
 */
public class ReadRewardTask implements ReadTask {

    private long mStartTime;

    @Override
    public void onBookOpen() {
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
    }
}
