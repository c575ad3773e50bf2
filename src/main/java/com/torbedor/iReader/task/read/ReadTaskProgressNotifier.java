package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDurationTimer;

/** Runs the read-duration timer of the reading task while listening. */
public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier INSTANCE = new ReadTaskProgressNotifier();

    public static ReadTaskProgressNotifier getInstance() {
        return INSTANCE;
    }

    private ReadDurationTimer timer;

    public void setReadTaskReadDuration(ReadDurationTimer timer) {
        this.timer = timer;
    }

    public void startReadTask() {
        if (timer != null) {
            timer.start();
        }
    }

    public void pauseReadTask() {
        if (timer != null) {
            timer.stopTiming(true);
        }
    }
}
