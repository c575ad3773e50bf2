package com.torbedor.iReader.JNI.runtime;

import android.content.Context;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIGLRender;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the native reading engine's layout core, which is not rebuilt here. The text
 * engine of core does the work: this class keeps the reader's callbacks and its main view, lays
 * the book out again when the view size changes, and reports page changes. The patch items the
 * reader gives for a shown page make a patch page of their own before that page's text, drawn by
 * the reader into a page view over the main view. Catalogs of online books, highlights and page
 * effects are not available: their calls do nothing and report "none". Auto scroll turns a page
 * at a pace set by the scroll speed.
 */
public class LayoutCore extends core {

    /** Width and height of one text cell in pixels, used to turn a view size into a page size. */
    public static final int CELL_SIZE = 48;

    /** Height of the band the reader keeps at the page's top for its info bar: the text lies below it. */
    private int topInfoBarHeight;

    public boolean mIsAutoScrolling;

    private final JNIGLRender render;
    private JNIEventCallback eventCallback;
    private JNITokenLoader tokenLoader;
    private JNIChapterPatchLoadCallback patchLoadCallback;
    private MainView mainView;
    private JNIAdItemCallback adItemCallback;
    /** The shown page's patch items, and the view the reader draws them into. */
    private JNIAdItem[] pageAdItems;
    private PageView pageView;
    /** Whether the shown page is a patch page, and whether the shown page has one before its text. */
    private boolean patchPageCur;
    private boolean pageHasPatch;
    /** The page whose text shows rather than its patch page. */
    private int textPage = -1;
    private boolean twoPage;
    private int effectMode;

    public LayoutCore(JNIGLRender render) {
        this.render = render;
    }

    /** Book file properties: only what a TXT file gives, its name. */
    public static Book_Property getFileBookProperty(String path) {
        if (path == null) {
            return null;
        }
        Book_Property property = new Book_Property();
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        property.bookName = dot > 0 ? name.substring(0, dot) : name;
        property.bookType = 1;
        return property;
    }

    public Book_Property getBookProperty() {
        return getBookInfo() == null ? null : getFileBookProperty(getBookInfo().mBookPath);
    }

    public MainView createMainView(Context context) {
        mainView = new MainView(context, this);
        return mainView;
    }

    public void setEventCallback(JNIEventCallback callback) {
        eventCallback = callback;
    }

    public void setTokenLoader(JNITokenLoader loader) {
        tokenLoader = loader;
    }

    public void setChapterPatchLoadCallback(JNIChapterPatchLoadCallback callback) {
        patchLoadCallback = callback;
    }

    public void setAdItemCallback(JNIAdItemCallback callback) {
        adItemCallback = callback;
    }

    public void setCoreDrawCallback(Object callback) {
    }

    // ---- surface ----

    public void onSurfaceCreate() {
    }

    public void onSurfaceChange(int width, int height) {
        topInfoBarHeight = com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig()
                .buildRenderConfig().getTopInfoBarHeight();
        setPageSize(width / CELL_SIZE, (height - topInfoBarHeight) / CELL_SIZE - 2);
        refresh();
    }

    public int getTopInfoBarHeight() {
        return topInfoBarHeight;
    }

    public void onSurfaceDrawFrame() {
    }

    public void onRefreshPage(boolean relayout) {
        refresh();
    }

    public void onRefreshInfobar() {
        refresh();
    }

    public void applyConfigChange() {
        refresh();
    }

    private void refresh() {
        if (mainView != null) {
            mainView.postInvalidate();
        }
        if (render != null) {
            render.requestRender();
        }
    }

    @Override
    protected void onPageChanged() {
        refresh();
        if (eventCallback != null && isBookOpened()) {
            int[] chapterPage = getChapterPage();
            loadPageAdItems(chapterPage);
            eventCallback.onPageEventChange(JNIEventCallback.EventType.EventTypeShow.value,
                    getBookInfo().mBookType, getChapIndexCur(), chapterPage[0], chapterPage[1]);
        }
    }

    /** Asks the reader for the shown page's patch items; the ad item callback, else the reader, draws them. */
    private void loadPageAdItems(int[] chapterPage) {
        pageAdItems = eventCallback.onLoadPagePatchAdItem(getBookInfo().mBookType, getChapIndexCur(),
                chapterPage[0], chapterPage[1], chapterPage[0] == 0, chapterPage[0] == chapterPage[1] - 1);
        pageHasPatch = pageAdItems != null && pageAdItems.length > 0;
        patchPageCur = pageHasPatch && textPage != curPage;
        if (!patchPageCur) {
            pageAdItems = null;
        }
        if (pageView == null && mainView != null && mainView.getParent() instanceof android.view.ViewGroup) {
            pageView = new PageView(mainView.getContext());
            ((android.view.ViewGroup) mainView.getParent()).addView(pageView);
        }
        if (pageView != null) {
            pageView.removeAllViews();
            for (int i = 0; pageAdItems != null && i < pageAdItems.length; i++) {
                (adItemCallback != null ? adItemCallback : eventCallback).onDrawPageAdItem(pageView, pageAdItems[i]);
            }
        }
    }

    /** Forward from a patch page shows its page's text; back from a text page shows its patch page. */
    @Override
    public boolean onNextPage(int x, int y) {
        return patchPageCur ? showPatchPage(false) : super.onNextPage(x, y);
    }

    @Override
    public boolean onPrevPage(int x, int y) {
        if (!patchPageCur && pageHasPatch) {
            return showPatchPage(true);
        }
        textPage = curPage - 1; // the page before shows its text; its patch page lies before that
        return super.onPrevPage(x, y);
    }

    private boolean showPatchPage(boolean patch) {
        textPage = patch ? -1 : curPage;
        onPageChanged();
        com.torbedor.iReader.app.APP.sendEmptyMessage(90037);
        return true;
    }

    public boolean isTwoPage() {
        return twoPage;
    }

    public int getcurrentEffectMode() {
        return effectMode;
    }

    public void setConfigEffectMode(int mode) {
        effectMode = mode;
    }

    public void setConfigScrollMode(int mode) {
    }

    public void setConfigScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    public void setConfigLanguage(int language) {
    }

    public int getLanguageMode() {
        return 0;
    }

    public void setConfigEnableKeyTouchEvent(boolean enabled) {
    }

    public void reloadTurnEffect() {
    }

    public void reloadScrollEffect() {
    }

    public void setIsMainTextUseSystemFont(boolean useSystemFont) {
    }

    public String[] getUnSupportFonts() {
        return null;
    }

    public void setFineBook(boolean fineBook) {
    }

    public void enableDeJian() {
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
    }

    public void setInformationPowerParam(float power) {
    }

    public void setInformationTimeParam(String time) {
    }

    // ---- touch and keys: a tap on the right half turns forward, on the left half back ----

    /** The reader's message asking for its read menu. */
    public static final int MSG_SHOW_MENU = 910047;

    /** A tap in the middle third asks the reader for its menu; right of it turns forward, left back. */
    public boolean onSingleTap(int x, int y) {
        if (mainView == null || mainView.getWidth() == 0) {
            return false;
        }
        int third = mainView.getWidth() / 3;
        if (x > third && x < 2 * third) {
            com.torbedor.iReader.app.APP.sendEmptyMessage(MSG_SHOW_MENU);
            return true;
        }
        return x >= 2 * third ? onNextPage(x, y) : onPrevPage(x, y);
    }

    public boolean onKey(int keyCode, int action) {
        return false;
    }

    public boolean onLongPress(int x, int y) {
        return false;
    }

    public boolean onScroll(int x1, int y1, int x2, int y2, float distanceX, float distanceY) {
        return false;
    }

    /** A sideways swipe turns the page: right to left goes forward, left to right back. */
    public boolean onFliping(int x1, int y1, int x2, int y2, float velocityX, float velocityY) {
        if (Math.abs(x2 - x1) <= Math.abs(y2 - y1)) {
            return false;
        }
        return x2 < x1 ? onNextPage(x2, y2) : onPrevPage(x2, y2);
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }

    public boolean onTouchEventBeforeGST(int x, int y, int x2, int y2, int action) {
        return false;
    }

    public boolean onTouchEventAfterGST(int x, int y, int x2, int y2, int action) {
        return false;
    }

    // ---- auto scroll ----

    /** Auto scroll speed as the reader keeps it (10 by default): a page every speed x 100 ms. */
    private int scrollSpeed = 10;
    private android.os.Handler scrollHandler;
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (onNextPage(0, 0)) {
                scrollHandler.postDelayed(this, scrollSpeed * 100L);
            } else {
                onStopAutoScroll();
            }
        }
    };

    /** Auto scroll runs on an opened book and tells the reader it started (message 90017). */
    public boolean onTryStartAutoScroll() {
        mIsAutoScrolling = isBookOpened();
        if (mIsAutoScrolling) {
            com.torbedor.iReader.app.APP.sendEmptyMessage(90017);
            onResumeAutoScroll();
        }
        return mIsAutoScrolling;
    }

    /** Stops paging and tells the reader it ended (message 90018). */
    public void onStopAutoScroll() {
        onSuspendAutoScroll();
        if (mIsAutoScrolling) {
            mIsAutoScrolling = false;
            com.torbedor.iReader.app.APP.sendEmptyMessage(90018);
        }
    }

    public void onSuspendAutoScroll() {
        if (scrollHandler != null) {
            scrollHandler.removeCallbacks(scrollStep);
        }
    }

    public void onResumeAutoScroll() {
        if (mIsAutoScrolling) {
            if (scrollHandler == null) {
                scrollHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            }
            scrollHandler.removeCallbacks(scrollStep);
            scrollHandler.postDelayed(scrollStep, scrollSpeed * 100L);
        }
    }

    // ---- chapters and catalog ----

    public boolean appendChap(String path, int bookType, ZLError error) {
        return false;
    }

    public void notifyDownLoadChapFinish(boolean success) {
    }

    public boolean isMissingChap(int index) {
        return false;
    }

    public void setNetMaxChapterIndex(int index) {
    }

    public int getChapterCatalogIndex(int chapterIndex) {
        return chapterIndex;
    }

    public int getCatalogIndexByChapterIndexThreadSafety(int chapterIndex) {
        return chapterIndex;
    }

    public boolean isCatalogFirstThreadSafety(int chapterIndex, int bookType) {
        return chapterIndex == 0;
    }

    public boolean isCatalogTailByChapterIndexThreadSafety(int chapterIndex) {
        return chapterIndex == getCatalogCount() - 1;
    }

    /** Name of the current chapter. */
    public Object getCatalogItemCur() {
        return getChapterNameCur();
    }

    public void setCatalogStatus(boolean ready) {
    }

    public void setCatalogUpdated() {
    }

    public void clearCatalogList() {
    }

    public void addCatalogStart(int startIndex, int version) {
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
    }

    public void addCatalogOver() {
    }

    public boolean isChapTailPageCur() {
        if (!isBookOpened()) {
            return false;
        }
        int[] chapterPage = getChapterPage();
        return chapterPage[0] == chapterPage[1] - 1;
    }

    public int getPageMinChapterIndex() {
        return getChapIndexCur();
    }

    public int getPageMaxChapterIndex() {
        return getChapIndexCur();
    }

    public float getPageMinPercentInChapter() {
        if (!isBookOpened()) {
            return 0f;
        }
        int[] chapterPage = getChapterPage();
        return chapterPage[0] / (float) chapterPage[1];
    }

    public float getPageMaxPercentInChapter() {
        if (!isBookOpened()) {
            return 0f;
        }
        int[] chapterPage = getChapterPage();
        return (chapterPage[0] + 1) / (float) chapterPage[1];
    }

    public boolean isTempChapterPosition(String position) {
        return false;
    }

    public void cancelOpen() {
    }

    public InputStream createResStream(String path) {
        return new ByteArrayInputStream(new byte[0]);
    }

    // ---- fee pages: none; patch pages and ads: the shown page's patch items ----

    public boolean isPatchPageCur() {
        return patchPageCur;
    }

    public boolean isHtmlFeePageCur() {
        return false;
    }

    public JNIAdItem[] getCurtPageAdList() {
        return pageAdItems;
    }

    public void insertAdItemInCurtPage(JNIAdItem[] items) {
    }

    public void reloadChapterPatchItem(boolean relayout) {
    }

    public void removeCurtPatchPage() {
    }

    public void removePatchPage(int index) {
    }

    public void reloadFeeHtml(int[] chapterIndexes) {
    }

    public void insertCover(int type, String path) {
    }

    public void insertEpubDownload(String path, String url) {
    }

    // ---- highlights and ideas: none ----

    public boolean isCurtPageSupportWriteIdea() {
        return false;
    }

    public String getHighlightContent(int type, int max) {
        return null;
    }

    public String getHighlightPosition(boolean start) {
        return null;
    }

    public boolean isHighlightOverlap(int type) {
        return false;
    }

    public void exitHighlight() {
    }

    public void clearHighlightItems() {
    }

    public void editHighlightItem(long id, int oldType, int newType) {
    }

    public boolean highlightParagraph(int paragraphId) {
        return false;
    }

    public int getHighlightParagraphID() {
        return -1;
    }

    public int getHighlightParagraphSrcOff() {
        return -1;
    }

    public int getHighlightParagraphChapterIndex() {
        return getChapIndexCur();
    }

    public void enterSearchHighlight(String[] keywords) {
    }

    public void exitSearchHighlight() {
    }

    /** Reading progress at the end of the current page. */
    public static class CatalogProgress {
        public float percent;
    }

    public CatalogProgress getPageEndCatalogProgress() {
        CatalogProgress progress = new CatalogProgress();
        progress.percent = getPositionPercent();
        return progress;
    }
}
