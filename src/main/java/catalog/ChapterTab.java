package catalog;

public class ChapterTab {
}
