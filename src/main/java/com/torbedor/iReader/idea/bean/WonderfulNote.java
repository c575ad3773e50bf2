package com.torbedor.iReader.idea.bean;

/** One of the best notes other readers wrote on a chapter. */
public class WonderfulNote extends NoteBean {
    public String noteId;
    public String content;
    public String userName;
    public int likeNum;

    public WonderfulNote() {
        type = TYPE_WONDERFUL_SWITCH;
    }

    public String getNoteId() {
        return noteId;
    }
}
