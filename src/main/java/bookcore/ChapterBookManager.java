package bookcore;

public class ChapterBookManager {
}
