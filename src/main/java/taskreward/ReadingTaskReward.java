package taskreward;

/**
 * Coins a reader has earned by reading time and not yet collected (chapter-end entry of the
 * reading task): the reached steps' coin sum and time (seconds), and the next step still pending.
 */
public class ReadingTaskReward {
    public int totalCoin;
    public int time;
    /** Coins and time of the next pending step; 0 when none is left. */
    public int nextCoin;
    public int nextTime;

    @Override
    public String toString() {
        return "ReadingTaskReward{totalCoin=" + totalCoin + ", time=" + time + ", nextCoin=" + nextCoin
                + ", nextTime=" + nextTime + "}";
    }
}
