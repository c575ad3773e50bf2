/*
 * Drives an animation by hand: the owner calls advance with a clock time each frame, and advance
 * turns elapsed time into a 0–1 fraction, runs it through the interpolator and hands the result to
 * applyValue, which subclasses override. startAt, start or startNow arm a run, advance fires the
 * Listener's onStart, onRepeat and onEnd, and cancel stops it. advanceDrawable and advanceView
 * call advance with SystemClock.uptimeMillis and request a redraw when it returns true. All state
 * sits in public fields shared by these methods, and startTime doubles as a flag through
 * START_PENDING and NOT_STARTED.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 基于时钟的动画基类，通过{@link #advance(long)}按当前时间推进动画。
 * <p/>
 * 子类在{@link #applyValue(float)}中把插值后的值应用到目标上。
 */
public abstract class TimedAnimator {

    /**
     * 无限重复
     */
    public static final int INFINITE = -1;

    /**
     * 重复这个动作从起始点开始
     */
    public static final int RESTART = 1;

    /**
     * 重复时反向播放
     */
    public static final int REVERSE = 2;

    /**
     * 内部使用的flag，开始时间在下一次advance时确定
     */
    public static final int START_PENDING = -1;

    /**
     * 内部使用的flag，尚未开始
     */
    public static final int NOT_STARTED = -2;

    /**
     * Set once onEnd or onCancel has fired for the current run, so neither fires again until
     * startAt clears it.
     */
    public boolean     finished    = false;
    /**
     * Set by advance once elapsed time reaches the start point (delta >= 0), which is when onStart
     * fires.
     */
    public boolean     started     = false;
    /**
     * Set by startAt and cleared by cancel; advance does not read it.
     */
    public boolean     running     = false;

    /**
     * A clock time in ms, or START_PENDING / NOT_STARTED; NOT_STARTED makes advance return false
     * at once.
     */
    public    long        startTime   = NOT_STARTED;
    public    Interpolator interpolator;
    public    Listener    listener;
    /**
     * When true, advance feeds 1 - fraction to the interpolator; toggled on each repeat in REVERSE
     * mode.
     */
    public    boolean reverse      = false;
    public    boolean initialized  = false;
    public    long    duration;
    public    long    startDelay;
    /**
     * Extra passes after the first; with INFINITE (-1) it never equals repeatedCount, because
     * repeatedCount only grows while repeatCount is positive.
     */
    public    int     repeatCount  = 0;
    public    int     repeatedCount = 0;
    public    int  repeatMode  = RESTART;
    public    boolean active       = true;
    /**
     * Lets advance return true one more time after the last pass ends, so the caller redraws the
     * end value.
     */
    public    boolean pendingEnd   = true;

    /**
     * 默认构造函数，确保有插值器
     */
    public TimedAnimator() {
        ensureInterpolator();
    }

    /**
     * Resets run state but not initialized, so prepareStart, and the reset of pendingEnd it does,
     * only runs while initialized is false.
     */
    public void startAt(long timeNow) {
        this.startTime = timeNow;
        this.finished = false;
        this.started = false;
        this.reverse = false;
        this.repeatedCount = 0;
        this.active = true;
        this.running = true;
    }

    /**
     * 以{@link #START_PENDING}调用{@link TimedAnimator#startAt(long)}，在下一次advance时开始
     */
    public void start() {
        startAt(START_PENDING);
    }

    /**
     * 类似{@link TimedAnimator#start()}，但以当前动画时间作为开始时间
     */
    public void startNow() {
        startAt(AnimationUtils.currentAnimationTimeMillis());
    }

    /**
     * onCancel fires only for a started, unfinished run; in every case startTime goes back to
     * NOT_STARTED so later advance calls return false, and pendingEnd is cleared so no extra frame
     * is asked for.
     */
    public void cancel() {
        if (started && !finished) {
            if (listener != null) {
                listener.onCancel(this);
            }
            finished = true;
        }
        startTime = NOT_STARTED;
        pendingEnd = false;
        active = false;
        running = false;
    }

    /**
     * Leaves startTime and active unchanged, so later advance calls still compute and apply
     * values.
     */
    public void end() {
        if (started && !finished) {
            finished = true;
            if (listener != null) {
                listener.onEnd(this);
            }
        }
    }

    public void ensureInterpolator() {
        if (interpolator == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    /**
     * 返回时长
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 得到插补器
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * 得到重复次数
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * 得到它重复的模式
     */
    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * 返回开始延迟
     */
    public long getStartDelay() {
        return startDelay;
    }

    /**
     * 得到起始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 按给定的当前时间推进动画并应用插值后的值
     *
     * @param timeNow
     *            当前时间，流逝的毫秒数
     * @return 动画仍需继续绘制时返回true
     */
    public boolean advance(long timeNow) {
        if (startTime == NOT_STARTED) {
            return false;
        }

        // The first advance after start() or after a repeat becomes the zero point of that pass.
        if (startTime == START_PENDING) {
            startTime = timeNow;
        }

        // prepareStart calls reset, which clears reverse and repeatedCount.
        if (!isInitialized()) {
            prepareStart();
        }

        final long delay = getStartDelay();
        final float delta;
        if (duration != 0) {

            // Example: startTime 1000, delay 200, duration 400 and timeNow 1400 give (1400 - 1200)
            // / 400 = 0.5; before 1200 delta is negative.
            delta = ((float) (timeNow - (startTime + delay))) / duration;
        } else {
            // With zero duration the pass jumps straight to its end once timeNow reaches
            // startTime; startDelay is not used in this branch.
            if (timeNow < startTime) {
                delta = 0;
            } else {
                delta = 1;
            }

        }

        final boolean done = delta >= 1;

        active = !done;

        // A negative delta means the start delay has not passed yet, so neither onStart nor
        // applyValue runs.
        if (delta >= 0) {
            if (!started) {
                if (listener != null) {
                    listener.onStart(this);
                }
                started = true;
            }

            // Clamping to 1 keeps a late frame from overshooting; in reverse the pass runs from 1
            // down to 0.
            float input = reverse ? 1 - Math.min(delta, 1) : Math.min(delta, 1);

            applyValue(interpolator.getInterpolation(input));
        }
        if (done) {
            // Example: repeatCount 2 gives three passes, repeatedCount reaching 1 and then 2 on
            // the two repeats before this matches.
            if (repeatCount == repeatedCount) {

                if (!finished) {
                    finished = true;
                    if (listener != null) {
                        listener.onEnd(this);
                    }
                }
            } else {
                // 重复次数有限时增加已重复的数量
                if (repeatCount > 0) {
                    repeatedCount += 1;
                }

                // REVERSE模式下切换播放方向
                if (repeatMode == REVERSE) {
                    reverse = !reverse;
                }

                // The next pass starts at the next advance's timeNow, and startDelay applies again
                // because delta always subtracts it.
                startTime = START_PENDING;
                active = true;
                if (listener != null) {
                    listener.onRepeat(this);
                }
            }
        }

        // After the final pass active is false; this returns true once so the end value gets
        // drawn, and later calls return false.
        if (!active && pendingEnd) {
            pendingEnd = false;
            return true;
        }

        return active;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 准备动画开始：重置状态并标记为已初始化
     */
    public void prepareStart() {
        reset();
        initialized = true;
    }

    /**
     * Uses SystemClock.uptimeMillis and ignores startDelay and repeats; before the run starts or
     * after it finishes it reports true.
     */
    public boolean hasElapsed() {

        if (isStarted() && !isFinished()) {
            return SystemClock.uptimeMillis() - startTime >= duration;
        }

        return true;
    }

    /**
     * 是否初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 按当前时间推进动画，需要时重绘{@link android.graphics.drawable.Drawable}
     */
    public void advanceDrawable(Drawable drawable) {
        // Invalidates only while advance asks for another frame, including the one extra frame
        // after the end.
        if (advance(SystemClock.uptimeMillis())) {
            drawable.invalidateSelf();
        }
    }

    /**
     * 按当前时间推进动画，需要时重绘{@link android.view.View}
     */
    public void advanceView(View view) {
        if (advance(SystemClock.uptimeMillis())) {
            // Schedules the redraw for the next animation frame rather than drawing at once.
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    /**
     * 重置动画引擎，清除他的状态重新开始
     */
    public void reset() {
        // startTime, started and finished are untouched, so this does not stop a pass in progress.
        initialized = false;
        reverse = false;
        repeatedCount = 0;
        active = true;
        pendingEnd = true;
    }

    /**
     * 给动画引擎添加状态回调
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 给一个持续的动画引擎赋值
     */
    public void setDuration(long duration) {
        // Zero is allowed and ends each pass as soon as timeNow reaches startTime.
        if (duration < 0) {
            throw new IllegalArgumentException(
                    "Animation duration cannot be negative");
        }
        this.duration = duration;
    }

    /**
     * 从一个给定资源中加载插补器
     */
    public void setInterpolatorFromResource(Context context, int resourceId) {
        setInterpolator(AnimationUtils.loadInterpolator(context, resourceId));
    }

    /**
     * 设置插补器
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * 设置重复的次数，负数表示无限重复
     */
    public void setRepeatCount(int repeatCount) {
        // Any negative count becomes INFINITE, so -5 behaves like -1.
        if (repeatCount < 0) {
            repeatCount = INFINITE;
        }
        this.repeatCount = repeatCount;
    }

    /**
     * 设置重复模式
     *
     * @see #RESTART
     * @see #REVERSE
     * @see #getRepeatMode()
     * @see #getRepeatCount()
     */
    public void setRepeatMode(int mode) {
        // Only REVERSE changes behavior; any other value replays each pass from 0.
        repeatMode = mode;
    }

    /**
     * 设置开始延迟
     */
    public void setStartDelay(long delay) {
        // Applied before every pass, repeats included.
        startDelay = delay;
    }

    /**
     * 将插值后的值应用到目标上
     */
    public void applyValue(float fraction) {
    }

    /**
     * Called from advance, cancel and end, on whichever thread calls them.
     */
    public static interface Listener {
        public void onStart(TimedAnimator animator);

        public void onCancel(TimedAnimator animator);

        public void onEnd(TimedAnimator animator);

        public void onRepeat(TimedAnimator animator);

    }
}
