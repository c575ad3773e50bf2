package com.umeng.message.common.impl;

/** Stand-in for the Umeng push SDK's internal tracker switch, which is not available here. */
public class JUTrack {
    public static boolean DEBUG = false;
}
