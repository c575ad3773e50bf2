package chapterend;

public class ChapterEndPanel {
}
