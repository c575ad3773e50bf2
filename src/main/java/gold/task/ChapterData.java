package gold.task;

import java.util.List;

/**
 * The coin task shown at the end of a chapter (bottom text and bubble at the bottom right), from
 * the "floatConfig" of the read task config; its state comes from AdApi.
 */
public class ChapterData {

    /** The task: id asks its state, tipText is the bottom line. */
    public static class Task {
        public String id;
        public String title;
        public String tipText;
        public int coin;
    }

    /** How the bubble looks. */
    public static class FloatInfo {
        public String text;
        public String icon;
        public String nightIcon;
    }

    /** The task's state now: whether its coins can be taken, and when the next ones come. */
    public static class AdContent {
        public static final int STATE_AVAILABLE = 0;
        public static final int STATE_CLAIMED = 1;

        public String taskId;
        public int state = STATE_CLAIMED;
        public int coin;
        /** Milliseconds until the next rewards; empty when no more come today. */
        public List<Long> nextDelays;

        public boolean isAvailable() {
            return state == STATE_AVAILABLE;
        }

        public void markClaimed() {
            state = STATE_CLAIMED;
        }
    }

    public Task task;
    public FloatInfo floatInfo;
    /** Filled by AdApi.loadStatus. */
    public AdContent status;
    /** Least time between two shows, in milliseconds. */
    public long minShowInterval;
}
