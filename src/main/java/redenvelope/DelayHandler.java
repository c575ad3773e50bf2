package redenvelope;

/**
 * One chapter-end red envelope: what it shows, what it gives and whether it was opened. A click
 * opens it once and hands it to the listener (the view shows the reward dialog).
 */
public class DelayHandler {

    public interface DelayListener {
        void bindData(DelayHandler data);
    }

    public String title;
    public String content;
    public String name;
    public String bookId;
    public String chapterId;
    public int coinCount;
    public int rewardId;
    public boolean opened;

    /**
     * The first click opens the envelope and shows its reward; later clicks do nothing.
     */
    public void onClickReward(DelayListener listener) {
        if (opened) {
            return;
        }
        opened = true;
        if (listener != null) {
            listener.bindData(this);
        }
    }
}
