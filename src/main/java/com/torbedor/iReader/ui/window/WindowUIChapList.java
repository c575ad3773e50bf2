package com.torbedor.iReader.ui.window;

/**
 * Remembered state of the chapter list (the catalog window): the open tab and the scroll
 * positions of the bookmark and note lists. The reader resets it each time a book opens.
 */
public final class WindowUIChapList {

    /** Tab index of the chapter list. */
    public static final int CHAPTER_INDEX = 0;

    public static int gTabIndex = CHAPTER_INDEX;
    public static int gMarkLastIndex = 0;
    public static int gMarkLastOffset = 0;
    public static int gNotesLastIndex = 0;
    public static int gNotesLastOffset = 0;

    private WindowUIChapList() {
    }
}
