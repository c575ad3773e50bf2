package com.torbedor.iReader.task;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Times reading or listening for coin tasks. Time counts while started; finished task time is
 * handed to TaskMgr for upload.
 */
public class ReadDurationTimer {

    private static final ReadDurationTimer INSTANCE = new ReadDurationTimer();

    private String type;
    private String bookId;
    private String source;
    private String fileType;
    private String chapterId;

    /** Time counted before the running segment. */
    private long accumulated;
    /** Start of the running segment (elapsed realtime), 0 when stopped. */
    private long startAt;
    /** The total this timer's task time is counted from. */
    private long baseTime;
    /** The total already handed to TaskMgr. */
    private long committed;

    /** The timer of the reader. */
    public static ReadDurationTimer getInstance() {
        return INSTANCE;
    }

    /** A separate timer, e.g. for listening. */
    public static ReadDurationTimer create() {
        return new ReadDurationTimer();
    }

    public ReadDurationTimer setType(String type) {
        this.type = type;
        return this;
    }

    public ReadDurationTimer setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public ReadDurationTimer setSource(String source) {
        this.source = source;
        return this;
    }

    /** fileType: "local" or "online". */
    public ReadDurationTimer setExtra(String fileType, String chapterId) {
        this.fileType = fileType;
        this.chapterId = chapterId;
        return this;
    }

    public synchronized void start() {
        if (startAt == 0) {
            startAt = SystemClock.elapsedRealtime();
        }
    }

    /** Stops counting; commit hands the time so far to TaskMgr. */
    public synchronized void stopTiming(boolean commit) {
        if (startAt != 0) {
            accumulated += SystemClock.elapsedRealtime() - startAt;
            startAt = 0;
        }
        if (commit) {
            commitCompletedTask();
        }
    }

    /** All counted time in milliseconds, the running segment included. */
    public synchronized long getTotalTime() {
        long running = startAt == 0 ? 0 : SystemClock.elapsedRealtime() - startAt;
        return accumulated + running;
    }

    public synchronized long getBaseTime() {
        return baseTime;
    }

    public long getReadTime() {
        return getTotalTime() - getBaseTime();
    }

    /** Hands the time not yet handed over to TaskMgr. */
    public synchronized void commitCompletedTask() {
        long total = getTotalTime();
        long delta = total - Math.max(committed, baseTime);
        if (delta <= 0) {
            return;
        }
        committed = total;
        try {
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("book_id", bookId);
            record.put("source", source);
            record.put("file_type", fileType);
            record.put("chapter_id", chapterId);
            record.put("duration", delta);
            TaskMgr.getInstance().addReadTime(record);
        } catch (Exception ignored) {
        }
    }
}
