package com.torbedor.iReader.task;

/**
 * One stay on a reader page for the page-stay report: its place in the batch (sequence), page,
 * chapter, progress, display type, and when it was shown and hidden.
 */
public class PageVisitRecord {
    private final int sequence;
    private int pageIndex;
    private int chapterId;
    private float progress;
    private long startTime;
    private long endTime;
    /** 1 shown, 2 hidden and queued. */
    private int state;
    private String displayType;

    public PageVisitRecord(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Milliseconds on the page; 0 until it is hidden. */
    public long getStayTime() {
        return endTime > startTime ? endTime - startTime : 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    @Override
    public String toString() {
        return "PageVisitRecord{sequence=" + sequence + ", pageIndex=" + pageIndex + ", chapterId=" + chapterId
                + ", progress=" + progress + ", stayTime=" + getStayTime() + ", state=" + state
                + ", displayType=" + displayType + "}";
    }
}
