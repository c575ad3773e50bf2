package com.torbedor.iReader.app;

/** Runs the start screen's background setup once, on its own thread. */
public class InitTaskRunner implements Runnable {

    private boolean started;

    @Override
    public synchronized void run() {
        if (started) {
            return;
        }
        started = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                APP.initOnThread();
            }
        }, "welcome-init");
        t.setDaemon(true);
        t.start();
    }
}
