/*
 * Times a reading goal set up by a local push. configure() stores the book task id, the length in
 * minutes and the reward, and loadTask() turns them into a GoldTask on the next startTiming(). It
 * uses its own message code and reports progress on a 0 to 500 scale. On completion it reports
 * both single and overall completion and drops the task, so ticking ends.
 */
package app.gold.timing;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/**
 * 本地推送——阅读时长推送计时
 *
 */
public class PushBookTiming extends BaseTiming {
    public static final String  TAG4               = "PushBookTiming";

    public static final String  PUSH_TASK_ID       = "local_push_book_timing";
    /**
     * 进度总值
     */
    public static final int     PUSH_PROGRESS_TOTAL = 500;
    public String               bookTaskId;
    public int                  taskDuration;
    public int                  goldNum;

    public PushBookTiming() {
        super.taskId = PUSH_TASK_ID;
    }

    @Override
    public int toMessageWhat(String taskId) {
        if (PUSH_TASK_ID.equals(taskId)) {
            return 920034;
        } else {
            return super.toMessageWhat(taskId);
        }
    }

    @Override
    public void loadTask() {
        // Any missing value leaves task null, so startTiming() posts no tick and reports nothing.
        if (TextUtils.isEmpty(bookTaskId) || taskDuration <= 0 || goldNum <= 0) {
            LOG.D(TAG4, "参数异常，Task未获取到，不执行计时：");
            return;
        }
        task = new GoldTask();
        task.setGoldNum(goldNum);
        task.setTotalProgress(taskDuration);
        task.setTaskId(bookTaskId);
        progress = 0;
        // 任务时长以分钟计
        duration = task.getTotalProgress() * 60 * interval;
        LOG.D(TAG4, "taskId--" + bookTaskId + " taskDuration--" + taskDuration + " taskGoldNum--" + goldNum);
    }

    @Override
    public void onTaskComplete() {
        if (progressCallback != null) {
            progressCallback.onCompleteSingleTiming(String.format(APP.getString(R.string.gold_timing_task_tips), task.getGoldNum()));
            progressCallback.onCompleteAllTiming();
        }
        task = null;
        // With bookTaskId cleared, a later startTiming() cannot rebuild the task until configure()
        // is called again, and tick() returns early while task is null.
        bookTaskId = null;
    }

    @Override
    public void startTiming() {
        LOG.D(TAG4, "GoldTiming start!");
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
            }
            scheduleTick();
        }
    }

    @Override
    public void updateProgress() {
        // Progress is scaled to 0..PUSH_PROGRESS_TOTAL: for a 10 minute task, duration is 600000
        // ms, so 300000 ms reports 250.
        progressCallback.onProgressChange(progress * PUSH_PROGRESS_TOTAL / duration);
        if (task != null) {
            task.setCurProgress(progress);
        }
    }
    
    public void configure(String taskId, int taskDuration, int goldNum) {
        this.bookTaskId = taskId;
        this.taskDuration = taskDuration;
        this.goldNum = goldNum;
    }
}
