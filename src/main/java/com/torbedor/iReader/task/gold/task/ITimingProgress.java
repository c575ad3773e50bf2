package com.torbedor.iReader.task.gold.task;

/**
 * Progress of a coin timing.
 */
public interface ITimingProgress {

    void onStartTiming();

    /** progress on the timing's own scale (e.g. 0-360 degrees). */
    void onProgressChange(int progress);

    /** One timing finished; content is its tip, may be empty. */
    void onCompleteSingleTiming(String content);

    void onCompleteAllTiming();
}
