/*
 * Holds the read-recall push settings as plain fields, each with a getter and setter. Setters
 * store values as given, without checks.
 */
package com.torbedor.iReader.read.ui.bean;

/**
 * Server config of the read-recall push: status 0 is off; times are in minutes.
 */
public class ReadRecallPushConfig {
    /**
     * Unset fields keep Java defaults: 0 for the ints, which for status reads as off, and null for
     * title and content.
     */
    private int status;
    private int pushType;
    private int pushTime;
    private int readTime;
    private String title;
    private String content;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getPushTime() {
        return pushTime;
    }

    public void setPushTime(int pushTime) {
        this.pushTime = pushTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
