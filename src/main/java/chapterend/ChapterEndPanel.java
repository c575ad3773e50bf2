package chapterend;

/** The panel shown at the end of a chapter; showing is true while it is on screen. */
public class ChapterEndPanel {
    public boolean showing;
}
