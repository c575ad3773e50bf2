/*
 * Counts time for a gold task in 20 ms ticks driven by a Handler. scheduleTick() posts one
 * message, handleMessage routes it to tick(), and tick() either burns down a penalty or adds to
 * progress and pageDuration, then reschedules itself. Each start() call restarts the per-page
 * count. A call within two seconds of the previous one, outside a resume, sets a five second
 * penalty during which ticks count nothing, and counting on a page stops after fifteen counted
 * seconds. Subclasses supply the task, the progress report and the completion step, and add
 * themselves to ACTIVE_TIMINGS so stopAll() can halt every timer.
 */
package app.gold.timing;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时器基类
 *
 */
public abstract class BaseTiming {
    public static String            TAG                   = "BaseTiming";
    /**
     * 记录最后一个执行阅读的时间，key
     */
    public static final String      PRE_TIME_KEY          = "gold_timing_pre_time";
    /**
     * 翻页之后的二次计时点击，算作无效时长
     */
    public static final int         MIN_REOPEN_INTERVAL   = 2 * 1000;
    /**
     * 最大阅读时长
     */
    public static final int         MAX_PAGE_DURATION     = 15 * 1000;
    /**
     * 惩罚时长
     **/
    public static final int         PENALTY_DURATION      = 5 * 1000;
    /**
     * 计时器最小间隔
     */
    public static final int         TICK_INTERVAL         = 20;
    /**
     * CALLBACK
     */
    public ITimingProgress          progressCallback;
    /**
     * 时间间隔
     **/
    public int                      interval              = 1000;
    /**
     * 总时间
     **/
    public int                      duration              = 1000 * 30;
    /**
     * 当前时间
     **/
    public int                      progress              = 0;
    /**
     * 最后调用的时间
     **/
    public long                     lastStartTime         = 0;
    /**
     * 是否暂停了
     **/
    public boolean                  paused;

    /**
     * task id
     **/
    public String                   taskId;
    /**
     * GoldTask
     **/
    public GoldTask                 task;

    /**
     * 记录读多长时间
     **/
    public int                      pageDuration          = 0;
    /**
     * 惩罚时间
     */
    public int                      penaltyTime           = 0;
    /**
     * 所有生效的间隔计时器
     */
    public static List<BaseTiming>  ACTIVE_TIMINGS = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the timer, so tick()
     * and every state change it makes run on that thread.
     */
    public Handler                  handler               = new Handler() {
                                                              @Override
                                                              public void handleMessage(Message msg) {
                                                                  // 各类计时消息
                                                                  switch (msg.what) {
                                                                      // These codes come from toMessageWhat(): 920032 for
                                                                      // task "1", 920033 for task "2" and 920034 for the
                                                                      // push timer; any other code is ignored here.
                                                                      case 920032:
                                                                      case 920033:
                                                                      case 920034:
                                                                          handleTick(BaseTiming.this);
                                                                          break;
                                                                  }
                                                              }
                                                          };

    public abstract void loadTask();

    public static void handleTick(BaseTiming base) {
        base.tick();
    }

    public boolean canStart() {
        return true;
    }

    /**
     * 开始计数
     */
    public void start() {
        // The page counter restarts on every call, even when canStart() refuses, so each page gets
        // a fresh fifteen second allowance.
        pageDuration = 0;

        if (!canStart()) {
            return;
        }

        long current = System.currentTimeMillis();
        // 不是来自暂停恢复，且有之前的开始时间，做保护：时长上限、惩罚时长

        if (!paused && lastStartTime > 0) {
            // 有未完成的惩罚时间，重新计时
            if (penaltyTime > 0) {
                // A start while an earlier penalty is still running resets it to the full 5000 ms
                // instead of adding to it; otherwise a start within 2000 ms of the previous one
                // begins a new penalty.
                penaltyTime = PENALTY_DURATION;
                LOG.D(TAG, "PENALTY_TIME   上一页惩罚时间未结束，重新计时");
            } else if (current - lastStartTime < MIN_REOPEN_INTERVAL) {
                // 开始执行惩罚
                penaltyTime = PENALTY_DURATION;
                LOG.D(TAG, "PENALTY_TIME   开始执行惩罚");
            }
            // A tick is posted here only if none is queued for this timer's code. A first start
            // (lastStartTime 0) and a resume skip this whole block, so their first tick comes from
            // startTiming() or resume().
            if (!handler.hasMessages(toMessageWhat(taskId))) {
                scheduleTick();
            }
        }
        lastStartTime = current;
    }

    /**
     * 某些场景需要重置计时器
     */
    public void reset() {
        progress = 0;
        lastStartTime = 0;
        pageDuration = 0;
        penaltyTime = 0;
        paused = false;
    }

    private void tick() {
        if (progressCallback == null || task == null) {
            return;
        }

        // The penalty is decremented on every tick, so once spent it goes below zero and keeps
        // falling; only values above zero count as active. A 5000 ms penalty lasts 250 ticks.
        penaltyTime -= TICK_INTERVAL;

        if (isPenaltyActive()) {
            scheduleTick();
            return;
        }

        progress += TICK_INTERVAL;
        pageDuration += TICK_INTERVAL;

        // Any overshoot carries into the next task: with duration 5000, progress 4990 plus 20
        // gives 5010, which wraps to 10. The base does not reschedule on completion;
        // onTaskComplete() decides whether ticking continues.
        if (progress >= duration) {
            progress = progress % duration;
            onTaskComplete();
        } else {
            // 更新进度
            updateProgress();

            // 计划下一次
            scheduleTick();
        }
        // 当前页计时达到上限，停止计时
        if (isPageDurationExceeded()) {
            LOG.D(TAG, "mPageValidDuration-达到最大上限，当前页停止计时");
            // scheduleTick() already refuses to post once the cap is reached. This cancel also
            // removes a tick that onTaskComplete() may have posted.
            cancelTick();
        }
    }

    private boolean isPageDurationExceeded() {
        // While paused, both the page cap and the penalty are ignored. resume() relies on this,
        // because it schedules before it clears paused.
        if (paused) {
            return false;
        }
        return pageDuration >= MAX_PAGE_DURATION;
    }

    private boolean isPenaltyActive() {
        if (paused) {
            return false;
        }
        return penaltyTime > 0;
    }

    public void resetProgress() {
        if (task != null) {
            task.setCurProgress(0);
        }
    }

    public void scheduleTick() {
        cancelTick();
        // 达到最大阅读时长上限 -- 停止计时
        if (isPageDurationExceeded()) {
            return;
        }

        long now = SystemClock.uptimeMillis();// 开机以来的毫秒数，不受系统时间修改影响
        // Aligns to the next multiple of 20 ms of uptime and is always in the future: 1005 gives
        // 1020, and 1000 also gives 1020.
        long whenNewTickHappen = now + (TICK_INTERVAL - (now % TICK_INTERVAL));
        handler.sendEmptyMessageAtTime(toMessageWhat(taskId), whenNewTickHappen);
    }

    public void cancelTick() {
        handler.removeMessages(toMessageWhat(taskId));
    }

    public static void stopAll() {
        // Iterates a copy because stop() removes each timer from ACTIVE_TIMINGS, and changing the
        // list under its own iterator would throw ConcurrentModificationException.
        for (BaseTiming timing : new ArrayList<>(ACTIVE_TIMINGS)) {
            if (timing != null) {
                timing.stop();
            }
        }
    }

    public void stop() {
        reset();
        if (ACTIVE_TIMINGS != null) {
            ACTIVE_TIMINGS.remove(this);
        }
        if (handler != null) {
            handler.removeMessages(toMessageWhat(taskId));
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The book the time is counted for. */
    public String bookId;
    /** While listening, the page timer does not count page turns. */
    public boolean ttsMode;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setTtsMode(boolean ttsMode) {
        this.ttsMode = ttsMode;
    }

    /** Starts counting for a chapter of the book. */
    public void start(String chapterId) {
        start();
    }

    /** Stops the ticks and keeps the progress, until resume(). */
    public void pause() {
        paused = true;
        cancelTick();
    }

    public void resume() {
        // start() runs while paused is still true, so the pause does not count as a quick reopen
        // and no penalty starts.
        start();
        scheduleTick();
        paused = false;
    }

    public void pauseTiming() {
        pause();
    }

    public void resumeTiming() {
        resume();
    }

    public void setTimingProgress(ITimingProgress callback) {
        setProgressCallback(callback);
    }

    public void refreshProgress() {
        updateProgress();
    }

    public void release() {
        progressCallback = null;
        stop();
    }

    public abstract void startTiming();

    public void updateProgress() {
    }

    public void setProgressCallback(ITimingProgress iCallback) {
        this.progressCallback = iCallback;
    }

    public int toMessageWhat(String taskId) {
        if ("1".equals(taskId)) {
            return 920032;
        } else if ("2".equals(taskId)) {
            return 920033;
        } else {
            LOG.D(TAG, "getUpdateMsg exception");
            return -1;
        }
    }

    public void onTaskComplete() {
    }
}
