/*
 * Singleton fan-out that holds the current ReadDurationTimer and a copy-on-write list of managers.
 * A manager that registers late gets the stored timer at once. setReadTaskReadDuration replaces
 * the timer and forwards it, while start and pause act on the timer first and then notify each
 * manager. The copy-on-write list lets managers register or unregister during a notify loop
 * without a ConcurrentModificationException.
 */
package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDurationTimer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the read-duration timer of the reading task while listening, and passes the timer and its
 * start/pause on to the registered reading-task progress managers.
 */
public class ReadTaskProgressNotifier implements IReadTaskProgressManager {

    private static final ReadTaskProgressNotifier INSTANCE = new ReadTaskProgressNotifier();

    public static ReadTaskProgressNotifier getInstance() {
        return INSTANCE;
    }

    private ReadDurationTimer timer;
    private final CopyOnWriteArrayList<IReadTaskProgressManager> managers = new CopyOnWriteArrayList<>();

    public void addReadTaskProgressNotifier(IReadTaskProgressManager manager) {
        // Null is ignored, and the contains check keeps each manager in the list once.
        if (manager != null && !managers.contains(manager)) {
            managers.add(manager);
            // A manager added after the timer was set catches up immediately.
            if (timer != null) {
                manager.setReadTaskReadDuration(timer);
            }
        }
    }

    public void removeReadTaskProgressNotifier(IReadTaskProgressManager manager) {
        managers.remove(manager);
    }

    @Override
    public void setReadTaskReadDuration(ReadDurationTimer timer) {
        // Stored even when null, in which case later start and pause calls skip the timer but
        // still notify the managers.
        this.timer = timer;
        for (IReadTaskProgressManager manager : managers) {
            manager.setReadTaskReadDuration(timer);
        }
    }

    @Override
    public void startReadTask() {
        if (timer != null) {
            timer.start();
        }
        for (IReadTaskProgressManager manager : managers) {
            manager.startReadTask();
        }
    }

    @Override
    public void pauseReadTask() {
        if (timer != null) {
            // The timer is stopped before the managers hear of the pause.
            timer.stopTiming(true);
        }
        for (IReadTaskProgressManager manager : managers) {
            manager.pauseReadTask();
        }
    }
}
