package com.torbedor.iReader.read.task;

/**
 * The reading-task float of the read page (JSON "floatConfig"), handed to the read page as it
 * comes.
 */
public class ReadTaskFloatConfig {
    public int show;
    public String url;
}
