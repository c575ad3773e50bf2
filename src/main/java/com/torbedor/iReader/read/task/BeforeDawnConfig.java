package com.torbedor.iReader.read.task;

/**
 * The "before dawn" bonus of a reading task (JSON "before_dawn"): between startTime and endTime
 * ("HH:mm", GMT+8) the coins of a tier are multiplied by coefficient.
 */
public class BeforeDawnConfig {
    public float multiple = 1.0F;
    public float coefficient = 1.0F;
    public String startTime;
    public String endTime;

    @Override
    public String toString() {
        return "BeforeDawnConfig{multiple=" + multiple + ", coefficient=" + coefficient
                + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
