package com.torbedor.iReader.idea.bean;

/** A row of the reading page's notes list; type tells which kind of row it is. */
public class NoteBean {
    public static final int TYPE_NOTE = 0;
    /** The switch row that opens or closes the readers' best notes. */
    public static final int TYPE_WONDERFUL_SWITCH = 1;

    public int type;

    public int getType() {
        return type;
    }
}
