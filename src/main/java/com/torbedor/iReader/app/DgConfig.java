package com.torbedor.iReader.app;

/**
 * Debug configuration of the build: which backend the URLs point at. 0 is the normal backend; the
 * debug screen may pick another type.
 */
public class DgConfig {
    public static int sUrlType = 0;
}
