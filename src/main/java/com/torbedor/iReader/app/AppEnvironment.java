package com.torbedor.iReader.app;

/** Switches of the debug screens and the experiment group of this install. */
public class AppEnvironment {
    /** Experiment group: 1 is the new variant, anything else the default one. */
    public static int type = 0;
    /** Shows the debug entry on the about screen once. */
    public static boolean dgViewVisible = false;
    /** Which push topic the debug screen checks. */
    public static int dgCheckTopicType = 0;
}
