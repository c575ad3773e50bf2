/*
 * Adds a gold-count report to the progress callback.
 */
package app.gold.timing;

import com.torbedor.iReader.task.gold.task.ITimingProgress;

public interface TimingCallback extends ITimingProgress {
    void onGoldNumChanged(int totalGold);
}
