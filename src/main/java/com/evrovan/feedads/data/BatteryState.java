package com.evrovan.feedads.data;

/**
 * Last battery level (percent) that BatteryReceiver heard; -1 before the first broadcast.
 */
public class BatteryState {
    public static int batteryLevel = -1;
}
