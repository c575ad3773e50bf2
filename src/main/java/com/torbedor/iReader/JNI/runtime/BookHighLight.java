package com.torbedor.iReader.JNI.runtime;

/**
 * One highlight (underline) or note of a book, as stored in the highlight table: the text between
 * positionS and positionE, its colour, and the user's remark when it is a note.
 */
public class BookHighLight {
    /** Highlight kinds, as given to the layout core. */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_NOTE = 1;

    /** Row id in the highlight table; -1 when the insert failed. */
    public long id = -1;
    /** Row id of the book in the book table. */
    public long bookId;
    public String positionS;
    public String positionE;
    /** The highlighted text. */
    public String summary;
    /** The user's note; empty for a plain line. */
    public String remark;
    public int color;
    /** Key of the highlight shared with the server. */
    public String unique;
    public float percent;
    public long style;
    /** False when the row must not be sent to the server again. */
    public boolean needUpload = true;
    /** True for a note the user keeps to himself. */
    public boolean isPrivate;

    public BookHighLight() {
    }

    /** A highlight with a remark is a note, one without is a line. */
    public int getType() {
        return remark == null || remark.length() == 0 ? TYPE_LINE : TYPE_NOTE;
    }

    public String getUnique() {
        return unique;
    }

    public boolean isPrivate() {
        return isPrivate;
    }
}
