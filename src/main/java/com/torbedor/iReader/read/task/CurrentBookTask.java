package com.torbedor.iReader.read.task;

/**
 * The book of the "read one book" task (type 40) as the server reports it: whether the open book is
 * the task's book (flag 1), the minutes it needs, and how far it is done.
 */
public class CurrentBookTask {
    /** doStatus: still to read, read long enough (reward due), reward taken. */
    public static final int STATUS_READING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_REWARDED = 2;

    private int flag;
    private int needTime;
    private int doStatus;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /** Minutes of reading the book needs. */
    public int getNeedTime() {
        return needTime;
    }

    public void setNeedTime(int needTime) {
        this.needTime = needTime;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    /** The open book is the task's book and its time is not reached yet. */
    public boolean isReading() {
        return flag == 1 && doStatus == STATUS_READING;
    }

    /** The open book is the task's book and its time is reached, the reward not yet taken. */
    public boolean isFinished() {
        return flag == 1 && doStatus == STATUS_FINISHED;
    }
}
