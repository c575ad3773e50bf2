package com.torbedor.iReader.tools;

/**
 * Marks the start of the launch screen, so the startup steps logged with LOG.time are timed from here.
 */
public class StartupHelper {

    public static void prepare() {
        LOG.time("startup");
    }
}
