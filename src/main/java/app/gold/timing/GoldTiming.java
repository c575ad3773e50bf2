/*
 * Times the reading gold task through the base tick loop, with no login check and no minimum
 * duration. Each task lasts its total progress in seconds and is reported as 0 to 360 degrees.
 * When one finishes it is saved and the next one for the same id is fetched. Ticking goes on until
 * none is left, and then the timer stops itself.
 */
package app.gold.timing;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.tools.LOG;

/**
 * 阅读任务计时
 *
 */
public class GoldTiming extends BaseTiming {
    public static String TAG3 = "dev_GoldTiming";

    public GoldTiming(String taskId) {
        // reset() must come first, because running it after bind() would zero the progress just
        // loaded from the task.
        reset();
        bind(taskId);
    }

    public static GoldTiming create(String taskId) {
        return new GoldTiming(taskId);
    }

    private void bind(String taskId) {
        super.taskId = taskId;
        loadTask();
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
            duration = task.getTotalProgress() * interval;
            progress = task.getCurProgress();
        }
    }

    @Override
    public void startTiming() {
        LOG.D(TAG3, "GoldTiming start!");
        if (!ACTIVE_TIMINGS.contains(this)) {
            ACTIVE_TIMINGS.add(this);
        }
        if (task == null) {
            loadTask();
        } else {
            // A task already held keeps its own saved progress, so restarting resumes where it
            // stopped.
            progress = task.getCurProgress();
        }
        if (task != null) {
            if (progressCallback != null) {
                progressCallback.onStartTiming();
            }
            // Unlike BookBrowserTiming, this posts the tick regardless of login.
            scheduleTick();
        } else {
            if (progressCallback != null) {
                progressCallback.onCompleteAllTiming();
            }
        }
    }

    @Override
    public void updateProgress() {
        progressCallback.onProgressChange(progress * 360 / duration);
        if (task != null) {
            task.setCurProgress(progress);
        }
    }

    @Override
    public void onTaskComplete() {
        progressCallback.onProgressChange(360);
        // 单个完成
        progressCallback.onCompleteSingleTiming(String.format(APP.getString(R.string.gold_timing_task_tips), task.getGoldNum()));

        // 保存当前任务--持久化
        GoldHelper.getInstance().saveTask(task);

        // 去取下一个任务
        task = GoldHelper.getInstance().getCurTask(taskId);

        // 如果不存，代表所有任务已完成
        if (task == null) {
            progressCallback.onCompleteAllTiming();
            LOG.D(TAG3, "onCompleteAllTiming-全部完成--");
            stop();
        } else {
            // 如果存在，进行下一个事务
            duration = task.getTotalProgress() * interval;
            LOG.D(TAG3, "onCompleteTiming-开始下一次进度--");
            // The remainder carried from tick() is written into the new task before the next tick
            // is posted.
            updateProgress();
            scheduleTick();
        }
    }

}
