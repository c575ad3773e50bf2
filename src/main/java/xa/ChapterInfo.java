package xa;

public class ChapterInfo {
}
