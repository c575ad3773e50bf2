package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

/**
 * One highlight (underline) or note of a book, as stored in the highlight table: the text between
 * positionS and positionE, its colour, and the user's remark when it is a note.
 */
public class BookHighLight extends LocalIdeaBean {
    /** Highlight kinds, as given to the layout core. */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_NOTE = 1;

    public int color;

    public BookHighLight() {
    }

    /** A highlight with a remark is a note, one without is a line. */
    public int getType() {
        return remark == null || remark.length() == 0 ? TYPE_LINE : TYPE_NOTE;
    }

    public String getUnique() {
        return unique;
    }
}
