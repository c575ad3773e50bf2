package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** Switches for work-arounds that can be turned off when they cause trouble. */
public class RepairConfig {
    /** When true, background threads are not wrapped by CrashHandler's ignore handler. */
    public static volatile boolean skipIgnoreThreadWrap = false;
}
