package com.torbedor.iReader.task.gold2.bean;

/**
 * Server answer to a finished-task upload.
 */
public class TaskResponseBean {
    /** Coins granted. */
    public int coin;
    /** Server time of the grant in milliseconds; 0 or less when not sent. */
    public long lastGetTime;
}
