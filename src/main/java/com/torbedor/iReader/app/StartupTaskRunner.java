package com.torbedor.iReader.app;

/** The application's start-up work that need not hold up the first frame. */
public class StartupTaskRunner {

    private boolean started;

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // the folders first, before any screen reads them
        PATH.init();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Device.refreshDeviceInfo();
            }
        }, "startup-tasks");
        t.setDaemon(true);
        t.start();
    }
}
