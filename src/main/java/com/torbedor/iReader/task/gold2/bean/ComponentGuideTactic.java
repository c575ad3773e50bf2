package com.torbedor.iReader.task.gold2.bean;

/**
 * The server's settings for the "add the desktop widget" guide: guideStatus 1 turns it on, and it
 * shows once today's reading reaches guideDeepTime minutes.
 */
public class ComponentGuideTactic {
    public int guideStatus;
    public int guideDeepTime;

    public int getGuideStatus() {
        return guideStatus;
    }

    public void setGuideStatus(int guideStatus) {
        this.guideStatus = guideStatus;
    }

    public int getGuideDeepTime() {
        return guideDeepTime;
    }

    public void setGuideDeepTime(int guideDeepTime) {
        this.guideDeepTime = guideDeepTime;
    }
}
