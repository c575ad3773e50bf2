/*
 * Builds and drives the reader's catalog view. init copies the open book's chapters, bookmarks and
 * highlights into three tab lists, then builds a tab bar over a list view and shows the window
 * through the window control. The tab held in mCurrentTab decides which list currentItems returns
 * and which rows showTab draws. It also decides which object a click or long press hands to the
 * listener, together with the row position. Deleting a bookmark or note removes it through the
 * book controller, drops it from its tab and redraws; a chapter download event reloads all three
 * lists on the view's thread.
 */
package catalog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.epub.ChapDownloadData;
import book.BookController;
import idea.IdeaManager;
import xa.ChapterInfo;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog window of the reader: tabs for the chapters (from the layout core), the bookmarks
 * and the notes of the open book. Picking a row is passed to the listener, which jumps there.
 */
public class CatalogWindow extends AbsWindow {

    /** Id of the catalog window in the reader's window control. */
    public static final int WINDOW_ID = 900000001;

    /**
     * Each tab owns its item list, which loadData refills; mCurrentTab is compared against these
     * instances by reference to tell which tab is shown.
     */
    private final ChapterTab mChapterTab = new ChapterTab("目录");
    private final BookmarkTab mBookmarkTab = new BookmarkTab("书签");
    private final NoteTab mNoteTab = new NoteTab("笔记");
    /**
     * Starts on the chapters tab; setCatalogVisible or a click on a tab label replaces it.
     */
    private Object mCurrentTab = mChapterTab;

    private CatalogListener mItemListener;
    private IdeaManager mIdeaManager;
    private BookController mBook;
    private LayoutCore mCore;
    private ListView mListView;
    private LinearLayout mTabBar;
    /**
     * buildViews reads these for the root background and the tab labels, so a setBackground after
     * init only changes list rows drawn later.
     */
    private int mBgColor = Color.WHITE;
    private int mTextColor = Color.BLACK;
    /**
     * Read only when buildViews runs.
     */
    private boolean mOverlay;
    private boolean mCatalogVisible = true;
    /**
     * Made lazily by getDownloadProgressListener and cleared by release.
     */
    private ChapDownloadData.DownloadProgressListener mDownloadListener;

    public CatalogWindow(Context context) {
        super(context);
    }

    public void setIdeaManager(IdeaManager ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setItemListener(CatalogListener listener) {
        mItemListener = listener;
    }

    public void setWindowStatusListener(ListenerWindowStatus listener) {
        setListenerWindowStatus(listener);
    }

    /** Over a cover or ad page the window is drawn half transparent. */
    public void setOverlayFlag(boolean overlay) {
        mOverlay = overlay;
    }

    /** Whether the chapters tab (true) or the notes tab opens first. */
    public void setCatalogVisible(boolean visible) {
        mCatalogVisible = visible;
        // false selects the notes tab, and buildViews shows whichever tab this leaves current.
        mCurrentTab = visible ? mChapterTab : mNoteTab;
    }

    /** Whether the chapters (or bookmarks) tab rather than the notes tab is in view. */
    public boolean isCatalogVisible() {
        return mCurrentTab != mNoteTab;
    }

    /** The page's background colour; the text colour is picked to stand out from it. */
    public void setBackground(int color, boolean useImage, String imagePath) {
        // OR-ing 0xFF000000 forces full alpha, so a colour passed with partial or zero alpha still
        // paints opaque.
        mBgColor = color | 0xFF000000;
        // Weighted luminance from 0 to 255: white gives (255*299 + 255*587 + 255*114) / 1000 =
        // 255, black gives 0.
        int luminance = (Color.red(mBgColor) * 299 + Color.green(mBgColor) * 587 + Color.blue(mBgColor) * 114) / 1000;
        // Below the midpoint 128 the page counts as dark: black (0) gets light grey text, white
        // (255) dark grey.
        mTextColor = luminance < 128 ? Color.LTGRAY : Color.DKGRAY;
    }

    /** Fills the tabs from the open book and shows the window through control. */
    public void init(WindowControl control, BookController book, LayoutCore core, RenderConfig config,
                     int width, int height, int flags, boolean invalidBook) {
        mBook = book;
        mCore = core;
        // The lists must be filled before buildViews, whose closing showTab renders the current
        // tab's rows from them.
        loadData();
        buildViews();
        // Without a control the views are still built, but nothing shows them.
        if (control != null) {
            control.show(WINDOW_ID, this);
        }
    }

    /** Same as init, with the top inset (status bar) kept clear. */
    public void setup(WindowControl control, BookController book, LayoutCore core, RenderConfig config,
                      int width, int height, int flags, int topInset) {
        init(control, book, core, config, width, height, flags, false);
        // Applied after init so the rebuilt views sit below topInset; the other paddings are kept
        // as they were.
        setPadding(getPaddingLeft(), topInset, getPaddingRight(), getPaddingBottom());
    }

    /** Removes a bookmark picked on the bookmark tab. */
    public void deleteBookmark(android.app.Activity activity, Object item) {
        // Anything that isn't a bookmark is ignored, such as a chapter row long-pressed on another
        // tab, and so is a call made before init set the book.
        if (!(item instanceof BookMark) || mBook == null) {
            return;
        }
        ArrayList<BookMark> marks = new ArrayList<BookMark>();
        marks.add((BookMark) item);
        // The tab list changes only if the controller reports the removal; showTab then rebuilds
        // the rows and keeps the current tab.
        if (mBook.removeBookMarks(marks)) {
            mBookmarkTab.items.remove(item);
            showTab(mCurrentTab);
        }
    }

    /** Removes a note picked on the note tab. */
    public void deleteNote(android.app.Activity activity, Object item, int index) {
        if (!(item instanceof BookHighLight) || mBook == null) {
            return;
        }
        mBook.deleteHighlight((BookHighLight) item);
        // List.remove matches by equals, then the current tab is redrawn from the shortened list.
        mNoteTab.items.remove(item);
        showTab(mCurrentTab);
    }

    private void loadData() {
        // All three lists are emptied first, so a null book leaves empty tabs and a reload never
        // doubles rows.
        mChapterTab.items.clear();
        mBookmarkTab.items.clear();
        mNoteTab.items.clear();
        if (mBook == null) {
            return;
        }
        // Each list keeps the controller's order, which becomes the row order and the position
        // passed to the listener.
        mChapterTab.items.addAll(mBook.getChapterList(false));
        mBookmarkTab.items.addAll(mBook.getBookMarks());
        mNoteTab.items.addAll(mBook.getHighlights());
    }

    private void buildViews() {
        // Drops views from an earlier build, so init can run again without stacking a second
        // layout.
        removeAllViews();
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // In overlay mode the colour keeps its RGB but gets alpha 0xE0 (224 of 255), so the page
        // beneath shows slightly through.
        root.setBackgroundColor(mOverlay ? (mBgColor & 0x00FFFFFF) | 0xE0000000 : mBgColor);
        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        addTab(mChapterTab.title, mChapterTab);
        addTab(mBookmarkTab.title, mBookmarkTab);
        addTab(mNoteTab.title, mNoteTab);
        root.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView = new ListView(context);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemListener != null) {
                    // The position indexes currentItems(), which matches the adapter because
                    // showTab sets mCurrentTab before building it; the tab object lets the
                    // listener tell which kind of row was picked.
                    mItemListener.onItemClick(currentItems().get(position), mCurrentTab, position);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemListener != null) {
                    mItemListener.onItemLongPress(currentItems().get(position), mCurrentTab, position);
                }
                // Returning true consumes the press, so no ordinary click follows the long press.
                return true;
            }
        });
        // Height 0 with weight 1 gives the list all the space left under the tab bar.
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(root, params);
        // Renders whichever tab is current: chapters, unless setCatalogVisible(false) chose notes.
        showTab(mCurrentTab);
    }

    private void addTab(String title, final Object tab) {
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(mTextColor);
        // The padding is 32 pixels above and below rather than dp, so the bar's height varies with
        // screen density.
        view.setPadding(0, 32, 0, 32);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tab);
            }
        });
        // Width 0 with weight 1 splits the bar into three equal tabs.
        mTabBar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private List<Object> currentItems() {
        if (mCurrentTab == mBookmarkTab) {
            return mBookmarkTab.items;
        }
        // Any tab object other than the bookmark or note tab falls back to the chapter list.
        return mCurrentTab == mNoteTab ? mNoteTab.items : mChapterTab.items;
    }

    private void showTab(Object tab) {
        // Set before the rows are read, since currentItems depends on it.
        mCurrentTab = tab;
        List<String> rows = new ArrayList<String>();
        for (Object item : currentItems()) {
            rows.add(rowText(item));
        }
        // Before buildViews there is no list view, so only mCurrentTab changes.
        if (mListView != null) {
            mListView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The colour is applied on each getView, so recycled rows also take the
                    // current mTextColor.
                    View view = super.getView(position, convertView, parent);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(mTextColor);
                    }
                    return view;
                }
            });
            // The core's chapter index is used as a row position; it is -1 without a core, and an
            // index past the last row is skipped, so index 5 with 3 rows selects nothing.
            int current = mCore == null ? -1 : mCore.getChapIndexCur();
            if (tab == mChapterTab && current >= 0 && current < rows.size()) {
                mListView.setSelection(current);
            }
        }
    }

    private static String rowText(Object item) {
        if (item instanceof ChapterItem) {
            return ((ChapterItem) item).getName();
        }
        if (item instanceof BookMark) {
            BookMark mark = (BookMark) item;
            // mPercent is a fraction: 0.256 prints as "25.6%" followed by two spaces and the
            // summary, with nothing after the spaces when the summary is null.
            return String.format("%.1f%%  %s", mark.mPercent * 100, mark.mSummary == null ? "" : mark.mSummary);
        }
        if (item instanceof BookHighLight) {
            BookHighLight note = (BookHighLight) item;
            // The remark goes on a second line only when it is non-empty; otherwise the row is
            // just the summary.
            return TextUtils.isEmpty(note.remark) ? note.summary : note.summary + "\n" + note.remark;
        }
        // Other item types fall back to toString, or "null" for a null item.
        return String.valueOf(item);
    }

    /** The current chapter, for the download and fee screens. */
    public ChapterInfo getChapterInfo() {
        // No chapter info until the core has a book open.
        if (mCore == null || !mCore.isBookOpened()) {
            return null;
        }
        return new ChapterInfo(mCore.getChapIndexCur(), mCore.getChapterNameCur());
    }

    /** Chapter downloads started from the catalog refresh its chapter list when done. */
    public ChapDownloadData.DownloadProgressListener getDownloadProgressListener() {
        if (mDownloadListener == null) {
            // Made once and reused until release clears it.
            mDownloadListener = new ChapDownloadData.DownloadProgressListener() {
                @Override
                public void onEventProgress(ChapDownloadData.DownloadEvent event, boolean success) {
                    // post moves the reload onto the view's thread; it runs whether the download
                    // succeeded or failed, and it rereads all three lists while keeping the
                    // current tab.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                            showTab(mCurrentTab);
                        }
                    });
                }
            };
        }
        return mDownloadListener;
    }

    /** Each minute the time shown with the list is brought up to date. */
    public void onTimeTick() {
        if (mListView != null) {
            // Redraws the visible rows without rebuilding the adapter.
            mListView.invalidateViews();
        }
    }

    public void onConfigChanged(Configuration config) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        mIsScreenPortrait = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
        requestLayout();
    }

    public void release() {
        // Drops the listeners and the adapter with its row strings; the tab lists themselves stay
        // filled.
        mItemListener = null;
        mDownloadListener = null;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }
}
