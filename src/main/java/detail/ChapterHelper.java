package detail;

public class ChapterHelper {
}
