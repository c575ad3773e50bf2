package com.torbedor.iReader.app;

/** The application's start-up work that need not hold up the first frame. */
public class StartupTaskRunner {

    private boolean started;

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PATH.init();
                Device.refreshDeviceInfo();
            }
        }, "startup-tasks");
        t.setDaemon(true);
        t.start();
    }
}
