package com.torbedor.iReader.task.gold.task;

/** Settings of a gold task run: the task type, its step in seconds and the coins per step. */
public class GoldTaskConfig {
    public String taskType;
    public int stepSeconds = 60;
    public int coinsPerStep = 1;
}
