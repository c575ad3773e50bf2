/*
 * Records the battery level from each received broadcast into a shared static field, and exposes
 * one shared receiver instance with a received flag that callers set and read themselves.
 */
package com.evrovan.feedads.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.feedads.data.BatteryState;

public class  BatteryReceiver extends BroadcastReceiver {
    public static BatteryReceiver   instance = new BatteryReceiver ();
    /**
     * onReceive never sets this flag; only markReceived changes it, from false to true.
     */
    public boolean received = false;
    public static BatteryReceiver  getInstance(){
        return instance;
    }
    public boolean isReceived(){
        return received;
    }
    public void markReceived(){
        received = true;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryState.batteryLevel=intent.getExtras().getInt("level");
    }
}
