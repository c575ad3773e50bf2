package chapterad;

import com.torbedor.iReader.module.idriver.ad.AdUtil;

/** Chapter-end ads of the open book: refresh asks the ad module for the current tactic. */
public class ChapterEndAdManager {
    private static final ChapterEndAdManager INSTANCE = new ChapterEndAdManager();

    private int bookId;

    public static ChapterEndAdManager getInstance() {
        return INSTANCE;
    }

    public void refresh(int bookId) {
        this.bookId = bookId;
        AdUtil.requestTactic(AdUtil.getAdProxy());
    }

    public void release() {
        bookId = 0;
    }
}
