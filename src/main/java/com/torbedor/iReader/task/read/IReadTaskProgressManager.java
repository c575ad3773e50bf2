package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDurationTimer;

/** Shows the reading task's progress from a read-duration timer. */
public interface IReadTaskProgressManager {
    void setReadTaskReadDuration(ReadDurationTimer readDuration);

    void startReadTask();

    void pauseReadTask();
}
