package app.epub;

import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import xa.ChapterFeeCallback;
import xa.ChapterFeeResult;
import xa.FeeCallback;
import xa.FeeRequest;

/**
 * The reader's chapter-fee steps in the form the reading screen asks for them; the work is done
 * by ChapFeeManager (download, and the order screen when the chapter must be bought).
 */
public class ChapterFeeManager {

    private static final ChapterFeeManager INSTANCE = new ChapterFeeManager();

    public static ChapterFeeManager getInstance() {
        return INSTANCE;
    }

    /** Gets chapterId (1-based) of bookId, paying for it first when needed; callback hears whether it came. */
    public void requestChapterFee(final int bookId, final int chapterId, final FeeCallback callback, boolean preload) {
        ChapFeeManager.getInstance().downloadChapter(bookId, chapterId, new ChapterFeeCallback() {
            @Override
            public void onTaskFinish(ChapterFeeResult task, boolean success, Object data) {
                if (callback != null) {
                    callback.onResult(new FeeRequest(bookId, chapterId), success, data);
                }
            }
        }, preload);
    }

    /** Offers the chapter pack info for sale; payListener hears whether it was bought. */
    public void showChapterPackFee(int type, String url, ChapPackFeeInfo info, FragmentPresenter presenter,
                                   ChapDownloadData.Listener payListener) {
        ChapFeeManager.getInstance().downloadChapPack(type, url, info, null, payListener);
    }
}
