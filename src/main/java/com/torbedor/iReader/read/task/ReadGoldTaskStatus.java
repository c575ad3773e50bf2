package com.torbedor.iReader.read.task;

/** Progress of the chapter-end recommend-book task today (JSON "taskStatus"). */
public class ReadGoldTaskStatus {
    public int doneCount;
    public int status;

    @Override
    public String toString() {
        return "ReadGoldTaskStatus{doneCount=" + doneCount + ", status=" + status + "}";
    }
}
