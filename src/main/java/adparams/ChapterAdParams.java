package adparams;

import android.os.Bundle;

/** Adds the book and chapter facts to the bundle of a chapter-end ad request. */
public class ChapterAdParams {
    public static final String KEY_BOOK_ID = "param_chapter_ad_book_id";
    public static final String KEY_CHAPTER_COUNT = "param_chapter_ad_chapter_count";
    public static final String KEY_CHAPTER = "param_chapter_ad_chapter";

    private static final ChapterAdParams INSTANCE = new ChapterAdParams();

    public static ChapterAdParams getInstance() {
        return INSTANCE;
    }

    /** chapter is 1-based; a null bundle gets a new one. */
    public Bundle appendChapterParams(Bundle bundle, String bookId, int chapterCount, int chapter) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(KEY_BOOK_ID, bookId);
        bundle.putInt(KEY_CHAPTER_COUNT, chapterCount);
        bundle.putInt(KEY_CHAPTER, chapter);
        return bundle;
    }
}
