package com.torbedor.iReader.read.ui.bean;

/** The book last read, as kept (JSON) for the cold-start "continue reading" pop-up. */
public class ColdBook {

    public int bookId;
    public String bookName;
    public String bookPath;
    public int currentChapIndex;
}
