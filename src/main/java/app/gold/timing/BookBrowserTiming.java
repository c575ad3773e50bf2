/*
 * Times the book-reading gold task through the base tick loop, but only while the user is logged
 * in: canStart() and startTiming() both check the login state. Each task lasts its total progress
 * in seconds, raised to at least five seconds, and progress is reported as degrees from 0 to 360.
 * When a task finishes it is saved and the next one for the same id is fetched. Ticking continues
 * until none is left.
 */
package app.gold.timing;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.tools.LOG;

/**
 * 读书任务计时
 *
 */
public class BookBrowserTiming extends BaseTiming {
    public static String TAG2 = "BookBrowserGoldTiming";
    /**
     * 最小时长
     */
    public final int     minDuration;

    public BookBrowserTiming(String taskId) {
        // This must be set before bind(), because loadTask() calls clampDuration(), and a final
        // int read before its assignment is still 0.
        minDuration = 1000 * 5;
        reset();
        bind(taskId);
    }

    @Override
    public boolean canStart() {
        return PluginRely.isLoginSuccess();
    }

    public static BookBrowserTiming create(String taskId) {
        return new BookBrowserTiming(taskId);
    }

    private void bind(String taskId) {
        super.taskId = taskId;
        loadTask();
    }

    private void clampDuration() {
        // 时长设置最小值
        if (duration < minDuration) {
            duration = minDuration;
        }
    }

    @Override
    public int toMessageWhat(String taskId) {
        return super.toMessageWhat(taskId);
    }

    /**
     * 获取当前任务
     */
    @Override
    public void loadTask() {
        task = GoldHelper.getInstance().getCurTask(taskId);
        if (task != null) {
            // totalProgress is in seconds: 3 gives 3000 ms, which the clamp raises to 5000.
            duration = task.getTotalProgress() * interval;
            clampDuration();
            progress = task.getCurProgress();
        }
    }

    @Override
    public void startTiming() {
        LOG.D(TAG2, "GoldTiming start!");
        if (!ACTIVE_TIMINGS.contains(this)) {
            ACTIVE_TIMINGS.add(this);
        }
        if (task == null) {
            loadTask();
        } else {
            progress = task.getCurProgress();
        }
        if (task != null) {
            if (progressCallback != null) {
                progressCallback.onStartTiming();
                if (progressCallback instanceof TimingCallback) {
                    ((TimingCallback) progressCallback).onGoldNumChanged(task.getGoldNum());
                }
            }
            // Without login the task is loaded and the callback is told to start, but no tick is
            // posted.
            if (PluginRely.isLoginSuccess()) {
                scheduleTick();
            }
        } else {
            if (progressCallback != null) {
                progressCallback.onCompleteAllTiming();
            }
        }
    }

    @Override
    public void updateProgress() {
        // Gives degrees of a full circle: 15000 of 30000 ms gives 180.
        progressCallback.onProgressChange(progress * 360 / duration);
        if (task != null) {
            task.setCurProgress(progress);
        }
    }

    @Override
    public void onTaskComplete() {
        progressCallback.onProgressChange(360);
        // 单个完成
        progressCallback.onCompleteSingleTiming(String.format(APP.getString(R.string.bookbrowser_gold_timing_task_tips), task.getGoldNum()));

        // 保存当前任务--持久化
        GoldHelper.getInstance().saveTask(task);

        // 去取下一个任务
        task = GoldHelper.getInstance().getCurTask(taskId);

        // 如果不存，代表所有任务已完成
        if (task == null) {
            progressCallback.onCompleteAllTiming();
            LOG.D(TAG2, "onCompleteAllTiming-全部完成--");
            // stop() clears the counters, removes this timer from ACTIVE_TIMINGS and drops its
            // pending tick.
            stop();
        } else {
            // 如果存在，进行下一个事务
            duration = task.getTotalProgress() * interval;

            if (progressCallback != null && progressCallback instanceof TimingCallback) {
                ((TimingCallback) progressCallback).onGoldNumChanged(task.getGoldNum());
            }
            clampDuration();
            LOG.D(TAG2, "onCompleteTiming-开始下一次进度--");
            // The progress left over from the wrap in tick() is written into the new task here,
            // before the next tick is posted.
            updateProgress();
            scheduleTick();
        }
    }
}
