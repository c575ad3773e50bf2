package com.torbedor.iReader.idea.bean;

/**
 * An idea written on a page as a whole (not on a marked text): kept at the page's share of its
 * chapter.
 */
public class PercentIdeaBean extends LocalIdeaBean {

    /** 1-based chapter id. */
    public int chapterId;
    public String chapterName;
    /** 1 public, 2 private. */
    public int noteType;
    /** Id of the reading task the idea counts for, 0 for none. */
    public int taskId;
}
