package chapterad;

import android.app.Activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.AdView;

/**
 * The chapter-end comment slots of one book, per chapter (1-based, as ChapterFooterAdLoader passes
 * them): whether a chapter has one, the data or text bound to it and its view.
 */
public class ChapterAdManager {
    /** Ad id of the chapter-end comment slot. */
    public static final int COMMENT_AD_ID = 1019;

    private final String bookId;
    private final SparseArray<AdData> adData = new SparseArray<>();
    private final SparseArray<String> adText = new SparseArray<>();
    private final SparseArray<AdView> adViews = new SparseArray<>();
    private final SparseBooleanArray disabled = new SparseBooleanArray();

    public ChapterAdManager(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /** The comment slot of chapter, or null when the chapter has it switched off. */
    public JNIAdItemLifeCycle getCommentAdCycle(int chapter, int currentChapter, boolean inShelf) {
        if (disabled.get(chapter, false)) {
            return null;
        }
        JNIAdItemLifeCycle item = new JNIAdItemLifeCycle();
        item.adId = COMMENT_AD_ID;
        item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value;
        item.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), Util.dipToPixel2(48));
        item.adForbidSelfPage = false;
        item.setChapterIndex(chapter);
        return item;
    }

    /** How many slots of chapter have something to show (0 or 1). */
    public int getAdCount(int chapter) {
        if (disabled.get(chapter, false)) {
            return 0;
        }
        return adData.get(chapter) != null || !TextUtils.isEmpty(adText.get(chapter)) ? 1 : 0;
    }

    /** The view of chapter's slot, made once and filled with what is bound to it. */
    public AdView createAdView(int chapter, Activity activity) {
        AdView view = adViews.get(chapter);
        if (view == null && activity != null) {
            view = new AdView(activity);
            adViews.put(chapter, view);
            fill(chapter, view);
        }
        return view;
    }

    /** Lays out the slot of chapter before it is shown: a disabled slot's view is dropped. */
    public void layoutAd(int chapter, int currentChapter) {
        if (disabled.get(chapter, false)) {
            adViews.remove(chapter);
        }
    }

    /** Puts the bound data or text into chapter's view again. */
    public void refreshAd(int chapter, int currentChapter) {
        AdView view = adViews.get(chapter);
        if (view != null) {
            fill(chapter, view);
        }
    }

    public void setAdData(int chapter, AdData data) {
        adData.put(chapter, data);
        refreshAd(chapter, chapter);
    }

    public void setAdText(int chapter, String text) {
        adText.put(chapter, text);
        refreshAd(chapter, chapter);
    }

    public void setAdEnabled(int chapter, boolean enabled) {
        disabled.put(chapter, !enabled);
    }

    public void setAdView(int chapter, AdView view) {
        if (view == null) {
            adViews.remove(chapter);
        } else {
            adViews.put(chapter, view);
            fill(chapter, view);
        }
    }

    private void fill(int chapter, AdView view) {
        AdData data = adData.get(chapter);
        if (data != null) {
            view.setAdData(data);
        } else {
            view.setText(adText.get(chapter));
        }
    }
}
