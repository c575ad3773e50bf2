package com.torbedor.iReader.task.gold2.bean;

/**
 * Server answer to a rewarded-video report.
 */
public class VideoReportResponseBean {
    /** Coins granted for the video. */
    public int goldNum;
}
