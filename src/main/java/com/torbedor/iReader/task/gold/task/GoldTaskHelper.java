/*
 * Counts listening seconds with a one-second tick that reposts itself on the main looper. Whenever
 * the count reaches a multiple of the config's step, a GoldTask for that step with the config's
 * coins is saved for the current user, and GoldHelper is asked to push. pause keeps the count;
 * stop also resets it.
 */
package com.torbedor.iReader.task.gold.task;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.account.Account;

import app.gold.timing.GoldTask;
import presenter.ReadPresenter;

/** Counts listening time for a gold task: every step of the config is saved with its coins and pushed by GoldHelper. */
public class GoldTaskHelper {

    private final String taskType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoldTaskConfig config = new GoldTaskConfig();
    private boolean enabled = true;
    /**
     * The tick checks this flag as well, so a tick that still fires after pause returns without
     * counting or reposting.
     */
    private boolean running;
    private int bookId;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            seconds++;
            // Example: with a 60-second step, seconds 60, 120 and 180 each save one task. With a
            // step of 0 or less, no task is saved, but seconds still count.
            if (config.stepSeconds > 0 && seconds % config.stepSeconds == 0) {
                GoldTask task = GoldTask.create(taskType, config.stepSeconds);
                task.setGoldNum(config.coinsPerStep);
                ReadPresenter.getInstance().insertTask(Account.getInstance().getUserName(), task);
                GoldHelper.getInstance().pushTask(null);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    private GoldTaskHelper(String taskType) {
        this.taskType = taskType;
    }

    public static GoldTaskHelper obtain(String taskType) {
        return new GoldTaskHelper(taskType);
    }

    public void setConfig(GoldTaskConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getSeconds() {
        return seconds;
    }

    public void start() {
        if (!enabled || running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, 1000L);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        seconds = 0;
    }
}
