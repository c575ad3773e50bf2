package com.torbedor.iReader.idea.bean;

/**
 * A note the reader keeps in the book on this device: the text between positionS and positionE,
 * with the reader's remark (empty for a plain underline).
 */
public class LocalIdeaBean {

    /** Row id; -1 before it is stored. */
    public long id = -1;
    /** Row id of the book in the book table. */
    public long bookId;
    public String positionS;
    public String positionE;
    /** The marked text. */
    public String summary;
    /** The reader's note; empty for a plain line. */
    public String remark;
    /** Key of the note shared with the server. */
    public String unique;
    public float percent;
    public long style;
    /** False when the note must not be sent to the server again. */
    public boolean needUpload = true;
    /** True for a note the reader keeps to himself. */
    public boolean isPrivate;

    public boolean isPrivate() {
        return isPrivate;
    }
}
