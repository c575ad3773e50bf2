/*
 * Extends the base reader so the layout core can ask it for content to show at chapter ends.
 * prepareBook registers this object as the core's chapter patch callback. After that,
 * collectChapterFooters builds text footer items and loadChapterFooterAdItem builds comment, red
 * envelope and display ad items. The page cache, footer manager and comment manager are created
 * lazily and keyed by the book id as a string. Most entry points do nothing for fine books, for
 * books with no property, or for books with id 0. The managers receive the chapter index plus one.
 * prepareBook also clears the shared chapter directory at most once a week.
 */
package app.reader.chapter;

import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CPTCommentLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import util.TemplateRenderer;
import pagecache.PageCacheManager;
import comment.CommentData;
import comment.CommentManager;
import commentapi.CommentCallbacks;
import footer.FooterManager;
import flags.ReadFlags;
import aditem.RedEnvelopeAdItem;

public abstract class ChapterFooterReader extends BaseBookReader implements JNIChapterPatchLoadCallback {
    /**
     * File-count threshold for cleanChapDirIfStale: 15,001 files trigger a wipe, 15,000 do not.
     */
    public static final int CHAP_DIR_FILE_LIMIT = 15000;

    /**
     * Created by initPageCache or collectChapterFooters; refresh, reset and setKey are skipped
     * while it is still null.
     */
    public PageCacheManager pageCache;
    public FooterManager footerManager;
    public CommentManager commentManager;
    /**
     * Supplies the chapter-end red envelope task, the ad height and the display-ad switches used
     * by loadChapterFooterAdItem.
     */
    public BookBrowserFragment bookFragment;
    /**
     * Outside source of extra footer items, appended after the built-in ones in
     * collectChapterFooters.
     */
    public JNIChapterPatchLoadCallback chapterPatchCallback;

    public ChapterFooterReader(String path) {
        super(path);
    }

    /**
     * Creates the comment manager once per reader. Callers that dereference commentManager right
     * after this call depend on it never leaving the field null.
     */
    private void ensureCommentManager() {
        if (commentManager == null) {
            commentManager = new CommentManager(String.valueOf(bookItem.mBookID));
            if (!hasLeadingChapter()) {
                int type = bookItem.mType;
            }
        }
    }

    // Clears the chapter directory at most once a week when it holds too many files
    private void cleanChapDirIfStale() {
        // The default of 0 makes the first run on a device count as stale, so a check happens
        // straight away.
        long lastCheckTime = SPHelper.getInstance().getLong(
                "chap_dir_checked_time", 0L);
        long now = System.currentTimeMillis();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
        long oneWeekMs = 7 * 24L * 60 * 60 * 1000;
        if (now - lastCheckTime > oneWeekMs) {
            // The timestamp is saved before the scan, so a scan that finds few files still waits a
            // full week before the next one.
            SPHelper.getInstance().setLong(
                    "chap_dir_checked_time", now);
            int fileCount = ScanTool.getFileCountInDir(PATH.getChapDir());
            if (fileCount > CHAP_DIR_FILE_LIMIT) {
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    private int getBookId() {
        // Returns 0 when no book item is set, so callers never hit a null here.
        return bookItem != null ? bookItem.mBookID : 0;
    }

    public boolean isFineBook() {
        // Fine books skip every page cache, footer and comment operation below.
        return bookProperty != null && bookProperty.isFineBookNotFromEbk;
    }

    /**
     * Builds an HTML chapter-end item from a bundled raw template and promo text kept in
     * preferences. Returns null when no promo text is stored, when the template is empty, or when
     * reading or rendering fails.
     */
    private JNIChapterPatchItem createChapEndItem() {
        String promoText = SPHelper.getInstance().getString(
                "circle_read_chap_end_text", null);
        if (TextUtils.isEmpty(promoText)) {
            return null;
        }
        InputStream is = APP.getAppContext().getResources()
                .openRawResource(com.vellelor.iReaderFree.R.raw.bbs_gateway);
        if (is == null) return null;
        try {
            String template = Util.readString(is);
            if (TextUtils.isEmpty(template)) return null;

            ArrayMap<String, String> vars = new ArrayMap<>();
            vars.put("href", (URL.URL_BOOK_BBS + bookItem.mBookID + "&pk=client_com_end")
                    .replace("http://", "iReaderStore://"));
            vars.put("imgsrc", PATH.getCoverDir() + "bookfeed.png");
            vars.put("content", promoText);
            String html = TemplateRenderer.render(template, vars);
            byte[] data = html.getBytes("utf-8");
            if (data == null) return null;

            // The two string arguments are empty; the rendered HTML travels only as UTF-8 bytes.
            return new JNIChapterPatchItem("", "", data);
        } catch (Throwable t) {
            // silently ignore
        }
        // Reached when any step above throws, so the footer list just leaves out the promo item.
        return null;
    }

    @Override
    public int getCurrentChapterIndex() {
        // With no layout core the index falls back to 0, not to the base class result.
        if (layoutCore == null) return 0;
        int index = super.getCurrentChapterIndex();
        // For book types 5 and 24 the chapter index is mapped to a catalog index. A lookup result
        // below zero, such as -1, becomes 0.
        if (layoutCore.getBookInfo() != null
                && (layoutCore.getBookInfo().mBookType == 5
                || layoutCore.getBookInfo().mBookType == 24)) {
            index = layoutCore.getChapterCatalogIndex(index);
            if (index < 0) {
                index = 0;
            }
        }
        return index;
    }

    public void refreshPageCache() {
        if (isFineBook() || pageCache == null) return;
        pageCache.refresh();
    }

    public CPTCommentLayout getCommentLayout(int position) {
        return commentManager != null ? commentManager.getLayout(position) : null;
    }

    /**
     * Prepares the page cache, attaches it to the layout core, then loads the entry for the
     * current chapter index plus one. The manager must be attached before loadChapter runs.
     * Assumes bookItem is set whenever bookProperty is.
     */
    public void initPageCache() {
        if (bookProperty == null) return;
        if (bookItem.mBookID == 0) return;
        if (isFineBook()) return;
        if (pageCache == null) {
            pageCache = new PageCacheManager(String.valueOf(bookItem.mBookID));
        }
        pageCache.prepare();
        pageCache.attachLayoutCore(layoutCore);
        pageCache.loadChapter(getCurrentChapterIndex() + 1);
    }

    public void updateCommentManager() {
        if (bookProperty == null) return;
        if (bookItem.mBookID == 0) return;
        if (isFineBook()) return;
        ensureCommentManager();
        // Start and end are the same value, so exactly one chapter's comments are requested.
        commentManager.load(getCurrentChapterIndex() + 1,
                getCurrentChapterIndex() + 1);
    }

    public void onCommentCallback(boolean success, CommentCallbacks.CommentCallback callback) {
        if (bookProperty == null) return;
        if (bookItem.mBookID == 0) return;
    }

    public void initFooterManager() {
        if (bookProperty == null) return;
        if (bookItem.mBookID == 0) return;
        if (isFineBook()) return;
        if (footerManager == null) {
            footerManager = new FooterManager(String.valueOf(bookItem.mBookID));
        }
        footerManager.load(getCurrentChapterIndex() + 1);
    }

    /**
     * Returns null for every index; the real footer list comes from collectChapterFooters.
     */
    @Deprecated
    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int index) {
        return null;
    }

    /**
     * Order of items: the promo item, then the fixed footer, then the callback's extras. With a
     * promo, a fixed footer and two extras the list holds 4 items. Any exception stops collection
     * and returns whatever was already added, never null.
     */
    public List<JNIChapterPatchItem> collectChapterFooters(int index) {
        LOG.I("GZGZ_FEE", "loadChapterFooter:" + index);
        ArrayList<JNIChapterPatchItem> footers = new ArrayList<JNIChapterPatchItem>();
        try {
            JNIChapterPatchItem chapEndItem = createChapEndItem();
            if (chapEndItem != null) {
                footers.add(chapEndItem);
            }

            // These guards come after the promo item, so books with no id and restricted mode
            // still get the promo.
            if (bookProperty == null) return footers;
            if (bookProperty.getBookId() == 0) return footers;
            if (ReadFlags.isRestricted()) return footers;

            if (footerManager == null) {
                footerManager = new FooterManager(String.valueOf(bookItem.mBookID));
            }
            // The footer manager is asked for index + 1, but the callback below receives the
            // unchanged index.
            JNIChapterPatchItem fixedFooter = footerManager.getFooterItem(index + 1);
            if (fixedFooter != null) {
                // Only the fixed footer is flagged with forbidSelfPage; promo and callback items
                // are left as they are.
                fixedFooter.forbidSelfPage = true;
                footers.add(fixedFooter);
            }

            // Creating the page cache here also makes later refresh, reset and setKey calls take
            // effect even if initPageCache never ran.
            if (pageCache == null) {
                pageCache = new PageCacheManager(String.valueOf(bookItem.mBookID));
            }
            if (chapterPatchCallback != null) {
                List<JNIChapterPatchItem> extraFooters = chapterPatchCallback.loadChapterFooter(index);
                if (extraFooters != null && extraFooters.size() > 0) {
                    footers.addAll(extraFooters);
                }
            }
        } catch (Throwable ignored) {
        }
        return footers;
    }

    public boolean shouldSkipAd() {
        return false;
    }

    /**
     * Comment data and layouts are dropped silently until the comment manager exists.
     */
    public void addComment(int index, CommentData comment) {
        if (commentManager != null) {
            commentManager.putData(index, comment);
        }
    }

    public void updateComment(int index, String id) {
        if (commentManager != null) {
            commentManager.updateData(index, id);
        }
    }

    public void setCommentLayout(int index, CPTCommentLayout layout) {
        if (commentManager != null) {
            commentManager.putLayout(index, layout);
        }
    }

    public void resetPageCache() {
        if (isFineBook() || pageCache == null) return;
        pageCache.reset();
    }

    public void setBookFragment(BookBrowserFragment fragment) {
        bookFragment = fragment;
    }

    public void setChapterPatchCallback(JNIChapterPatchLoadCallback callback) {
        this.chapterPatchCallback = callback;
    }

    public void refreshCaches() {
        if (isFineBook() || TextUtils.isEmpty(String.valueOf(bookItem.mBookID))) return;
        if (footerManager != null) {
            footerManager.refresh(getCurrentChapterIndex() + 1);
        }
        if (pageCache != null) {
            pageCache.loadChapter(getCurrentChapterIndex() + 1);
        }
    }

    public void setFooterIndex(int index) {
        // Ignored for fine books or before any footer manager exists.
        if (isFineBook() || footerManager == null) return;
        footerManager.setIndex(index);
    }

    public void setPageCacheKey(String key) {
        if (isFineBook() || pageCache == null) return;
        // Any exception from setKey is ignored, so a bad key leaves the cache unchanged.
        try {
            pageCache.setKey(key);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int prepareBook() {
        // The callback is registered before the base class prepares the book, so patch requests
        // during preparation reach this object.
        layoutCore.setChapterPatchLoadCallback(this);
        int result = super.prepareBook();
        cleanChapDirIfStale();
        // An unset cover path is filled in only if a cover file already exists at the path derived
        // from the book file.
        if (bookItem.mCoverPath == null) {
            String coverPath = PATH.getCoverPathName(bookItem.mFile);
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
                bookItem.mCoverPath = coverPath;
            }
        }
        return result;
    }

    /**
     * Returns ad items only for the last chapter of a catalog entry. With a leading chapter,
     * catalog index 0 is excluded. For example, a leading chapter with catalog index 0 gives null,
     * while catalog index 3 at its tail gives a comment item plus either a red envelope or a
     * display ad.
     */
    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int index) {
        int catalogIndex = layoutCore.getCatalogIndexByChapterIndexThreadSafety(index);
        // The lowest catalog index that gets ads is 0 without a leading chapter and 1 with one.
        if (!hasLeadingChapter() && catalogIndex < 0) return null;
        if (hasLeadingChapter() && catalogIndex < 1) return null;
        if (!layoutCore.isCatalogTailByChapterIndexThreadSafety(index)) return null;

        ArrayList<JNIAdItem> items = new ArrayList<>();

        if (!ReadFlags.isRestricted()) {
            ensureCommentManager();
            // The comment item gets the catalog index plus one and the current chapter index plus
            // one.
            JNIAdItemLifeCycle comment = commentManager.createAdItem(catalogIndex + 1,
                    getCurrentChapterIndex() + 1);
            if (comment != null) {
                items.add(comment);
            }
        }

        boolean addedRedEnvelope = false;
        if (!ReadFlags.isRestricted()
                && (!hasLeadingChapter() && catalogIndex >= 0
                    || hasLeadingChapter() && catalogIndex >= 1)
                && bookFragment != null) {
            // The fragment picks the red envelope task by catalog index; null means this chapter
            // has none.
            RedEnvelopesTask redEnvelope = bookFragment.getChapterEndRedEnvelopeTask(catalogIndex);
            if (redEnvelope != null) {
                logEvent("RedEnvelopesTask", "向引擎添加了章尾红包配置");
                items.add(new RedEnvelopeAdItem(redEnvelope, getBookId()));
                addedRedEnvelope = true;
            }
        }

        // The display ad is only a fallback: once a red envelope is added, this block is skipped.
        if (!addedRedEnvelope
                && bookFragment != null
                && !bookFragment.shouldHideRedEnvelope()
                && !ReadFlags.isRestricted()
                && (!hasLeadingChapter() && catalogIndex >= 0
                    || hasLeadingChapter() && catalogIndex >= 1)
                && bookFragment.shouldShowReadPageAd()) {
            JNIAdItem adItem = new JNIAdItem();
            adItem.adId = 1017;
            // The ad spans the full display width and takes its height from the fragment.
            adItem.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(),
                    bookFragment.getAdHeight());
            items.add(adItem);
        }

        int count = items.size();
        // Returns null instead of an empty array when no item qualified.
        if (count > 0) {
            JNIAdItem[] result = new JNIAdItem[count];
            for (int i = 0; i < count; i++) {
                result[i] = items.get(i);
            }
            return result;
        }
        return null;
    }

    private void logEvent(String tag, String message) {
    }
}
