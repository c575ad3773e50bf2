package org.eclipse.paho.mqttv5.client;

import android.os.Handler;
import android.os.HandlerThread;

import org.eclipse.paho.mqttv5.client.internal.ClientComms;

/**
 * Keep-alive pings on a Handler thread of their own: each scheduled run asks the client to check
 * for activity, which sends a ping when due and schedules the next run.
 */
public class HandlerPingSender implements MqttPingSender {
    private final Handler handler;
    private volatile ClientComms comms;
    private volatile boolean scheduled;

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            ClientComms c = comms;
            if (c != null) {
                c.checkForActivity();
            }
        }
    };

    public HandlerPingSender() {
        HandlerThread thread = new HandlerThread("MqttPingSender");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void start() {
        ClientComms c = comms;
        if (c != null) {
            schedule(c.getKeepAlive());
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(pingTask);
        scheduled = false;
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        handler.removeCallbacks(pingTask);
        scheduled = true;
        handler.postDelayed(pingTask, delayInMilliseconds);
    }

    public boolean hasScheduled() {
        return scheduled;
    }
}
