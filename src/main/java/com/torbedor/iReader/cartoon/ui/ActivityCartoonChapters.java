/*
 * Shows a cartoon's chapter list and its bookmark list as two swipeable pages, and lets the user
 * open a chapter or bookmark, reverse the chapter order, delete bookmarks and reach the download
 * page. onCreate reads the intent extras, builds both pages in initViews, binds them to the pager
 * and tab strip in initTabs, shows the loading overlay and starts a CartoonLoader. The loader's
 * listener turns load states into app messages, and handleMessage hands the parsed chapters for
 * two of those codes to showChapters, which fills the chapter adapter and scrolls to the chapter
 * being read. Bookmark deletions update both the local database and MarkSyncManager. pageIndex
 * limits per-row download updates to the chapter page.
 */
package com.torbedor.iReader.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.AppInitHelper;
import com.torbedor.iReader.cartoon.CartoonDownloadListener;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonLoader;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonDownloadStatus;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.MarkSyncManager;
import sync.MarkTagUtil;

public class ActivityCartoonChapters extends BaseCartoonActivity {
    /**
     * Serves a fixed list of prebuilt page views. instantiateItem attaches the view at a position
     * and returns that same view as the page key, which is why isViewFromObject compares by
     * identity. Until setViews is called the list is null and getCount reports 0.
     */
    class ChapterPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ChapterPagerAdapter() {
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bounds check skips removal when the list set later is shorter than the position
            // being destroyed.
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        public int getCount() {
            return views == null ? 0 : views.size();
        }

        public CharSequence getPageTitle(int position) {
            // Titles follow the page order built in initViews: index 0 is the chapter container
            // and index 1 the bookmark container. Any other index gets an empty title.
            switch (position) {
                case 0:
                    return ActivityCartoonChapters.this.getResources().getString(R.string.read_chap);
                case 1:
                    return ActivityCartoonChapters.this.getResources().getString(R.string.read_mark);
            }

            return "";
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        public void setViews(List<View> views) {
            // notifyDataSetChanged makes the pager read getCount again after the list is swapped
            // in.
            this.views = views;
            notifyDataSetChanged();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private String cartoonId;
    private String bookName;
    /**
     * Paint id of the chapter being read, taken from the intent extras. Bundle.getInt yields 0
     * when the extra is absent. The chapter adapter uses it for highlighting, and showChapters
     * uses it to pick the first visible row.
     */
    private int readingChapterId;
    private View headerView;
    private int padding;

    private View loadingView;
    private FrameLayout chapterContainer;
    private FrameLayout markContainer;
    private ListView chapterList;
    private ListView markList;
    private PlayerCallback chapterAdapter;
    /**
     * List shown by markAdapter. Deleting one mark replaces it with a fresh database query, and
     * clearing all marks empties it in place.
     */
    private List<BookMark> bookMarks;

    private BookMarkAdapter markAdapter;

    private FrameLayout downloadIconLayout;
    private UIPointFrameLayout downloadPointLayout;
    private SlidingTabStrip tabStrip;
    private ChapterPagerAdapter pagerAdapter;
    private ZYViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * Current pager page, set in onPageSelected. onDownloadUpdated refreshes rows only while it is
     * 0.
     */
    private int pageIndex;
    private int unusedIndex;

    /**
     * Maps loader state codes to app messages that carry the parsed chapters. Status 1 sends
     * 910010. Statuses 2 and 4 first cancel any download for this cartoon and then send 910009 or
     * 910008. Other statuses send nothing. handleMessage redraws only for 910009 and 910008, so
     * status 1 is consumed without a redraw.
     */
    private CartoonDownloadListener downloadListener = new CartoonDownloadListener() {

        @Override
        public void onStateChanged(int status, ParserPaints paints, String bookId) {
            switch (status) {
                case 1:
                    APP.sendMessage(910010, paints);
                    break;
                case 2:
                    CartoonDownloadManager.getInstance().cancelDownload(cartoonId);
                    APP.sendMessage(910009, paints);
                    break;
                case 4:
                    CartoonDownloadManager.getInstance().cancelDownload(cartoonId);
                    APP.sendMessage(910008, paints);
                    break;
            }
        }
    };

    /**
     * Asks for confirmation before clearing all marks. On footer code 11, syncBookMarks first
     * pushes the tags of the current rows to the sync manager and returns the local book id, and
     * only then are those rows deleted. This order matters because the tags are built from the
     * rows still in the database. The list is cleared and the placeholder shown only when the
     * delete reports success.
     */
    private void confirmClearMarks(String tips) {
        IDefaultFooterListener dcb = new IDefaultFooterListener() {

            @Override
            public void onEvent(int which, Object msg) {
                if (which == 11) {
                    long bookId = syncBookMarks(cartoonId);
                    if (DBAdapter.getInstance().deleteBookMarkByBookId(bookId)) {
                        bookMarks.clear();
                        showEmptyMarks();
                    }
                    // This runs even when the delete fails, so the adapter is refreshed with
                    // whatever list is still held.
                    markAdapter.setBookMarks(bookMarks);
                }
            }
        };
        APP.showDialog_custom(APP.getString(R.string.mark_clear), tips, R.array.alert_btn_d, dcb, true, null);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void readIntentExtras(Intent extraIntent) {
        // A null intent or missing extras leaves the previous field values as they are.
        Bundle extras = extraIntent == null ? null : extraIntent.getExtras();
        if (extras != null) {
            cartoonId = extras.getString("cartoonId");
            bookName = extras.getString("bookName");
            readingChapterId = extras.getInt("readingChapterId");
        }
    }

    /**
     * Builds the chapter page, then the bookmark page, and hands both to the pager adapter. It
     * needs cartoonId already set, because Integer.parseInt throws on a null or non-numeric id.
     */
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    private void initViews() {
        pagerAdapter = new ChapterPagerAdapter();
        pageViews = new ArrayList<View>();

        chapterContainer = new FrameLayout(getApplicationContext());
        chapterList = new ListView(getApplicationContext());

        LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
        // The loading view is layered over the chapter list in the same FrameLayout. showLoading,
        // showNetworkError and hideLoading only change its visibility and contents.
        loadingView = inflate.inflate(R.layout.loading_anim_layout, null);

        chapterList.setCacheColorHint(0);
        chapterList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        chapterList.setCacheColorHint(0);
        chapterList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        chapterList.setVerticalScrollBarEnabled(false);
        chapterList.setDivider(new ColorDrawable(getResources().getColor(R.color.color_common_divider_line)));
        chapterList.setDividerHeight(1);
        chapterList.setVerticalScrollBarEnabled(false);
        chapterList.setHorizontalScrollBarEnabled(false);
        chapterList.setScrollingCacheEnabled(false);
        chapterList.setFadingEdgeLength(0);
        chapterList.setScrollbarFadingEnabled(false);
        chapterList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chapterList.setOnItemClickListener(new OnItemClickListener() {

            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> v, View v1, int which, long id) {
                // Parses the row's mCartoonId as an int, opens that chapter, then finishes this
                // activity.
                CartoonPaint entityPaint = (CartoonPaint) chapterAdapter.getItem(which);
                AppInitHelper.openChapter(Integer.parseInt(entityPaint.mCartoonId), entityPaint.mPaintId, 1);
                FeeManager.getInstance().trackEvent("CLI_chapter_click", "chapList");
                finish();
                SensorsDataAutoTrackHelper.trackListView(v, v1, which);
            }
        });

        // The adapter receives readingChapterId at construction. onNewIntent updates it later
        // through setReadingChapterId.
        chapterAdapter = new PlayerCallback(getApplicationContext(), readingChapterId);
        chapterList.setAdapter(chapterAdapter);
        downloadIconLayout = (FrameLayout) View.inflate(getApplicationContext(), R.layout.cartoon_chapter_download_icon, null);
        downloadPointLayout = (UIPointFrameLayout) downloadIconLayout.findViewById(R.id.point_down_num);
        FrameLayout.LayoutParams downIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the download icon to the bottom-right corner. It stays hidden until showChapters
        // receives a non-empty list.
        downIconParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        downloadIconLayout.setLayoutParams(downIconParams);

        downloadIconLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppInitHelper.openDownloadPage(cartoonId, "", 0);
                BEvent.event("dwnMenu_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        downloadIconLayout.setVisibility(View.GONE);

        // Adding order sets the drawing order: the loading view covers the list, and the download
        // icon sits above both.
        chapterContainer.addView(chapterList);
        chapterContainer.addView(loadingView);
        chapterContainer.addView(downloadIconLayout);
        pageViews.add(chapterContainer);

        //书签界面
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        // When no BookItem row exists for this cartoon, bookMarks is null and the page shows the
        // empty placeholder, the same as for an empty list.
        bookMarks = item == null ? null : DBAdapter.getInstance().queryBookMarksA(item.mID);

        markContainer = new FrameLayout(getApplicationContext());
        // The ListView and markAdapter are created only when marks exist at startup. Otherwise the
        // page holds only the placeholder from showEmptyMarks.
        if (bookMarks != null && bookMarks.size() > 0) {
            markList = new ListView(getApplicationContext());

            markList.setCacheColorHint(0);
            markList.setSelector(new ColorDrawable(Color.TRANSPARENT));
            markList.setVerticalScrollBarEnabled(false);
            markList.setDivider(new ColorDrawable(getResources().getColor(R.color.color_common_divider_line)));
            markList.setDividerHeight(1);
            markList.setVerticalScrollBarEnabled(false);
            markList.setHorizontalScrollBarEnabled(false);
            markList.setScrollingCacheEnabled(false);
            markList.setFadingEdgeLength(0);
            markList.setScrollbarFadingEnabled(false);
            markList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            markList.setOnItemClickListener(new OnItemClickListener() {

                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> v, View v1, int which, long id) {
                    // Each row view carries its BookMark under tag_key. getPaintPosition turns
                    // mPositon into a two-element array, whose entries become openChapter's second
                    // and third arguments.
                    BookMark mark = (BookMark) v1.getTag(R.id.tag_key);
                    if (mark != null) {
                        int[] pos = AppInitHelper.getPaintPosition(mark.mPositon);
                        AppInitHelper.openChapter(Integer.parseInt(cartoonId), pos[0], pos[1]);
                        finish();
                    }
                    SensorsDataAutoTrackHelper.trackListView(v, v1, which);
                }
            });
            markList.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {
                    BookMark mark = (BookMark) v.getTag(R.id.tag_key);
                    if (mark != null)
                        showMarkMenu(mark);

                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });

            markAdapter = new BookMarkAdapter(getApplicationContext(), cartoonId);
            markList.setAdapter(markAdapter);
            markAdapter.setBookMarks(bookMarks);

            markContainer.addView(markList);
        } else {
            showEmptyMarks();
        }
        // Added second, so it sits at index 1, which matches getPageTitle.
        pageViews.add(markContainer);
        pagerAdapter.setViews(pageViews);
    }

    /**
     * Must run after initViews, which creates pagerAdapter. A tab tap moves the pager, and a page
     * change records pageIndex and shows or hides the sort menu item.
     */
    private void initTabs() {
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnTabSelectListener(new SlidingTabStrip.OnTabSelectListener() {

            public void onTabSelected(int i) {
                viewPager.setCurrentItem(i);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            public void onPageSelected(int position) {
                pageIndex = position;
                toggleSortMenu(pageIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Hides the loading overlay and replaces the toolbar title with the parsed name when one
     * exists. If the stored sort flag is reversed, the list is reversed in place so its order
     * matches the menu title set in assembleToolbar. A null result or empty list shows the
     * network-error panel instead.
     */
    private void showChapters(ParserPaints paints) {
        hideLoading();
        if (paints != null && paints.mCartoonName != null) {
            mToolbar.setTitle(StringUtil.formatTitle(paints.mCartoonName));
        }
        List<CartoonPaint> list = paints == null ? null : paints.getPaints();
        if (list != null && list.size() > 0) {
            if (CartoonHelper.isSortReversed(cartoonId)) {
                Collections.reverse(list);
            }
            chapterAdapter.setPaints(list);
            int sel = 0;
            // Linear search for the reading chapter, stopping at the first match; with no match
            // sel stays 0, the first row. Example: ids [5,6,7] with reading id 7 gives sel 2; the
            // reversed list [7,6,5] gives sel 0.
            for (int i = 0, size = list.size(); i < size; i++) {
                if (readingChapterId == list.get(i).mPaintId) {
                    sel = i;
                    break;
                }
            }
            sel = sel < 0 ? 0 : sel;
            // Places the chosen row a third of the list's measured height from the top. If the
            // list has not been measured yet, the height is 0 and the row lands at the top.
            chapterList.setSelectionFromTop(sel, chapterList.getMeasuredHeight() / 3);
            downloadIconLayout.setVisibility(View.VISIBLE);
            downloadPointLayout.setDownloadCount(CartoonDownloadStatus.getInstance().getDownloadCount(cartoonId));
        } else {
            showNetworkError();
        }
    }

    /**
     * Turns the loading overlay into an error panel with a retry button. Retry starts a new
     * CartoonLoader with the same parameters and listener as onCreate, so results arrive through
     * handleMessage again.
     */
    private void showNetworkError() {
        loadingView.findViewById(R.id.layout_loading_container).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.material_progressbar).setVisibility(View.GONE);
        ImageView loadingImg = (ImageView) loadingView.findViewById(R.id.loading_anim_image);
        TextView loadingTxt = (TextView) loadingView.findViewById(R.id.loading_anim_txt);
        TextView loadingBtn = (TextView) loadingView.findViewById(R.id.default_submit);
        loadingImg.setImageResource(R.drawable.icon_network_error);
        loadingImg.setVisibility(View.VISIBLE);
        loadingTxt.setText(getResources().getString(R.string.net_error_retry_tips));
        loadingTxt.setVisibility(View.VISIBLE);
        loadingBtn.setText(getResources().getString(R.string.net_error_retry_txt));
        loadingBtn.setVisibility(View.VISIBLE);
        loadingBtn.setOnClickListener(new OnClickListener() {

            @SensorsDataInstrumented
            public void onClick(View v) {
                showLoading();
                CartoonLoader loader = new CartoonLoader(new CartoonLoader.LoadParams(true, false, cartoonId));
                loader.setListener(downloadListener);
                loader.start();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the overlay with only the progress bar, hiding the message container that
     * showNetworkError fills.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.layout_loading_container).setVisibility(View.GONE);
        loadingView.findViewById(R.id.material_progressbar).setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a fresh copy of the loading layout as the empty-marks placeholder. It removes
     * everything in markContainer, including markList if present, before adding the placeholder.
     */
    private void showEmptyMarks() {
        LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
        ViewGroup vg = (ViewGroup) inflate.inflate(R.layout.loading_anim_layout, null);
        vg.findViewById(R.id.material_progressbar).setVisibility(View.GONE);
        vg.findViewById(R.id.layout_loading_container).setVisibility(View.VISIBLE);
        ImageView loadingImg = (ImageView) vg.findViewById(R.id.loading_anim_image);
        TextView loadingTxt = (TextView) vg.findViewById(R.id.loading_anim_txt);
        TextView loadingBtn = (TextView) loadingView.findViewById(R.id.default_submit);
        loadingBtn.setVisibility(View.INVISIBLE);
        loadingImg.setImageResource(R.drawable.bookmarks_empty_icon);
        loadingTxt.setText(R.string.tip_book_no_mark);
        markContainer.removeAllViews();
        markContainer.addView(vg);
    }

    /**
     * Builds one MarkTagUtil tag per local bookmark position and passes the full list to
     * replaceMarks with type 1; with zero marks an empty list is sent. It returns the local book
     * id, or 0 when the id is empty or no book row exists. A return of 0 makes confirmClearMarks
     * delete by id 0.
     */
    private long syncBookMarks(String cartoonId2) {
        if (StringUtil.isEmpty(cartoonId2)) {
            return 0;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId2));
        if (item == null) {
            return 0;
        }
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<BookMark> markBooks = DBAdapter.getInstance().queryBookMarksA(item.mID);
        int size = markBooks == null ? 0 : markBooks.size();
        for (int i = 0; i < size; i++) {
            String tag = MarkTagUtil.buildTag(cartoonId2, markBooks.get(i).mPositon);
            tags.add(tag);
        }

        MarkSyncManager.getInstance().replaceMarks(cartoonId2, 1, tags);

        return item.mID;
    }

    /**
     * Sends the tag of a single mark to deleteMarks. The caller deletes the local row separately.
     * deleteMarks takes type 1 first, whereas replaceMarks takes the cartoon id first.
     */
    private void removeBookMark(String cartoonId2, BookMark mark) {
        if (StringUtil.isEmpty(cartoonId2)) {
            return;
        }

        String mDel = MarkTagUtil.buildTag(cartoonId2, mark.mPositon);
        ArrayList<String> deleteTag = new ArrayList<String>();
        deleteTag.add(mDel);
        MarkSyncManager.getInstance().deleteMarks(1, cartoonId2, deleteTag);
    }

    /**
     * Scans only the row views currently attached to the chapter list and updates the first one
     * whose paint id and cartoon id both match the result. The badge count is refreshed on either
     * page.
     */
    @Override
    protected void onDownloadUpdated(CartoonDownloadResult result) {
        if (result != null && pageIndex == 0) { // 当前显示正在下载的章节
            int n = chapterList.getChildCount();
            for (int i = 0; i < n; i++) {
                View v = chapterList.getChildAt(i);
                CartoonPaint paint = (CartoonPaint) v.getTag(R.id.tag_key);
                if (result.mPaintId == paint.mPaintId && paint.mCartoonId.equals(result.mCartoonId)) {
                    chapterAdapter.updateDownloadState(v, paint, result.mDOWNLOAD_INFO);
                    break;
                }
            }
        }
        if (downloadPointLayout != null) {
            downloadPointLayout.setDownloadCount(CartoonDownloadStatus.getInstance().getDownloadCount(cartoonId));
        }
    }

    /**
     * Builds a two-entry menu keyed 1 for delete and 2 for clear. LinkedHashMap keeps that display
     * order, and the listener switches on lId, the map key, rather than on the position.
     */
    public void showMarkMenu(final BookMark mark) {
        if (mark == null)
            return;

        Map<Integer, String> items = new LinkedHashMap<Integer, String>();
        items.put(1, APP.getResources().getString(R.string.mark_delete));
        items.put(2, APP.getResources().getString(R.string.mark_clear));
        mListDialogHelper = new ListDialogHelper(this, items);

        OnZYItemClickListener clickListener = new OnZYItemClickListener() {
            public void onItemClick(ZYDialog dialog, AdapterView<?> l, View v, int which, long lId) {
                mListDialogHelper.updateView(which);
                switch ((int) lId) {
                    case 1:
                        // Removes the mark from the sync manager first, then deletes the local
                        // row, then reloads the list from the database, so the adapter shows the
                        // stored state. An empty result swaps in the placeholder.
                        removeBookMark(cartoonId, mark);
                        DBAdapter.getInstance().deleteBookMark(mark.mID);
                        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
                        bookMarks = DBAdapter.getInstance().queryBookMarksA(item.mID);

                        if (bookMarks == null || bookMarks.size() < 1) {
                            showEmptyMarks();
                        }

                        markAdapter.setBookMarks(bookMarks);
                        break;
                    case 2:
                        confirmClearMarks(APP.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(this, clickListener).show();
    }

    /**
     * Enables and shows the sort item only on the chapter page (index 0); on the bookmark page it
     * is disabled and hidden at once. Each branch sends its own tracking event.
     */
    public void toggleSortMenu(int pageIndex) {
        final MenuItem menuItem = mToolbar.getMenu().findItem(R.id.menu_cartoon_sort_id);
        if (pageIndex == 0) {
            menuItem.setVisible(true);
            menuItem.setEnabled(true);
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            ta.setDuration(300);
            ta.setFillAfter(true);
            BehaviorTracker.trackBehavior("read_note",
                    "\u9605\u8bfb\u9875\u76ee\u5f55\u60f3\u6cd5",
                    cartoonId,
                    "catalog", "\u76ee\u5f55",
                    "catalog", "\u76ee\u5f55",
                    null
            );
        } else {
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            ta.setDuration(300);
            ta.setFillAfter(true);
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuItem.setVisible(false);
                }
            });
            menuItem.setEnabled(false);
            menuItem.setVisible(false);
            BEvent.event("bookmark_view");
        }
    }

    @Override
    public void assembleToolbar() {
        // The title starts as the intent's bookName until showChapters replaces it with the parsed
        // name.
        String actTitle = StringUtil.formatTitle(bookName);
        mToolbar.setTitle(actTitle);

        String title = CartoonHelper.isSortReversed(cartoonId) ?
                APP.getString(R.string.cartoon_chapter_sort_r) :
                APP.getString(R.string.cartoon_chapter_sort);
        // The menu must be inflated before the sort item can be found. The sort item's title
        // reflects the stored sort direction.
        mToolbar.inflateMenu(R.menu.menu_cartoon_chap);
        mToolbar.getMenu().findItem(R.id.menu_cartoon_sort_id).setTitle(title);
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.cartoon_chapter_list);
    }

    @Override
    protected String getActTitle() {
        // Returns the cartoon id string as the activity title.
        return cartoonId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        // 910008 and 910009 show the chapters and then fall through, so all three codes return
        // true. Any other code goes to the superclass.
        switch (msg.what) {
            case 910008:
            case 910009:
                showChapters((ParserPaints) msg.obj);
                // fall through: all three messages are consumed here
            case 910010:
                ret = true;
                break;
        }
        return ret || super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_chapter_layout);
        headerView = findViewById(R.id.ll_header);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        tabStrip = (SlidingTabStrip) findViewById(R.id.sliding_cartoon_chapter_tab);
        viewPager = (ZYViewPager) findViewById(R.id.cart_down_view_pager);
        // Converts 15 dp to pixels.
        padding = Util.dipToPixel2(getApplicationContext(), 15);
        tabStrip.setVisibility(View.GONE);

        readIntentExtras(getIntent());
        initViews();
        initTabs();
        showLoading();
        CartoonLoader loader = new CartoonLoader(new CartoonLoader.LoadParams(true, false, cartoonId));
        loader.setListener(downloadListener);
        loader.start();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onCreate", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readIntentExtras(intent);
        chapterAdapter.setReadingChapterId(readingChapterId);
        chapterAdapter.notifyDataSetChanged();
        chapterList.setSelectionFromTop(readingChapterId,
                chapterList.getMeasuredHeight() / 3);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onResume", true);
        super.onResume();

        chapterAdapter.notifyDataSetChanged();
        if (downloadPointLayout != null) {
            downloadPointLayout.setDownloadCount(CartoonDownloadStatus.getInstance().getDownloadCount(cartoonId));
        }
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onResume", false);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        List<CartoonPaint> items = chapterAdapter == null ? null : chapterAdapter.getPaints();
        if (items != null && items.size() > 0) {
            boolean sortReversed = CartoonHelper.isSortReversed(cartoonId);
            CartoonHelper.setSortReversed(cartoonId, !sortReversed);
            if (!sortReversed) {
                item.setTitle(R.string.cartoon_chapter_sort_r);
            } else {
                item.setTitle(R.string.cartoon_chapter_sort);
            }
            SensorsDataHelper.trackCatalogOperation(cartoonId,
                    "book", "\u76ee\u5f55\u64cd\u4f5c",
                    sortReversed ? "\u6b63\u5e8f" : "\u5012\u5e8f"
            );
            BehaviorTracker.trackBehavior("read_note",
                    "\u9605\u8bfb\u9875\u76ee\u5f55\u60f3\u6cd5",
                    cartoonId,
                    "order", "\u6b63\u5012\u5e8f",
                    "catalog", "\u76ee\u5f55",
                    null
            );
            if (items != null && items.size() > 0) {
                Collections.reverse(chapterAdapter.getPaints());
                chapterAdapter.setPaints(chapterAdapter.getPaints());
            }
        }
        return true;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
