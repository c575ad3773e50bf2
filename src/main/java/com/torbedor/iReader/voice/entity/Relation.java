package com.torbedor.iReader.voice.entity;

/** The audio book (read by a person) that goes with a text book. */
public class Relation {
    /** Id of the audio album. */
    public int albumId;
    /** Id of the text book it belongs to. */
    public int bookId;
    public String name;
    /** Resource type of the album (26 audio book, 27 album). */
    public int type;

    public boolean isValid() {
        return albumId > 0;
    }
}
