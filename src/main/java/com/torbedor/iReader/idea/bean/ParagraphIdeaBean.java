package com.torbedor.iReader.idea.bean;

/**
 * An idea on a paragraph of a chapter, pointing at the note it belongs to.
 */
public class ParagraphIdeaBean {

    /** 1-based chapter id. */
    public int chapterId;
    public int paragraphId;
    public int paragraphOffset;
    /** Id of the note (highlight) the idea belongs to. */
    public long notesId;
    public String chapterName;
    /** 1 public, 2 private. */
    public int noteType;
}
