package chapterad;

public class ChapterEndAdManager {
}
