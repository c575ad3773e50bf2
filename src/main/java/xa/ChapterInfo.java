package xa;

/**
 * The chapter the catalog shows as current.
 */
public class ChapterInfo {

    public final int chapterIndex;
    public final String chapterName;

    public ChapterInfo(int chapterIndex, String chapterName) {
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
    }
}
