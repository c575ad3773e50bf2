/*
 * Runs the cloud bookshelf screen. A two-page pager shows a first list (CloudShelfAdapter)
 * filtered by purchase state and a second list (CloudSearchAdapter) that takes a sort choice, plus
 * a toolbar search box, a per-page filter popup and a long-press batch edit mode. CloudPresenter
 * loads, filters and searches the data, then calls back into showLoading, onFirstPageLoaded and
 * onSecondPageLoaded. The fragment's Handler delivers download, payment and refresh messages to
 * handleMessage. Tapping a book adds it to the shelf, starts a download through BookUtil, or opens
 * it behind a cover-zoom animation whose closing half plays when the reader returns. Filter codes,
 * copied selection counts, the animation touch point and the allowItemClick flag are fields shared
 * by these callbacks.
 */
package com.torbedor.iReader.cloud3.ui;

import a6.BookUtil;
import a6.CloudDataManager;

import ab.AnimUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b6.CloudBookManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.widget.CloudBottomEditLayout;
import com.torbedor.iReader.widget.CloudTopEditLayout;
import com.torbedor.iReader.widget.SmoothProgressArc;

import d6.CloudBaseAdapter;
import d6.CloudSearchAdapter;
import d6.CloudShelfAdapter;

import d7.CloudFilterMenu;

import e6.BookOpenHelper;

import f6.CloudItem;

import j6.BookDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import analytics.SensorsHelper;

import ma.StoragePathHelper;

import cloud.CloudResourceUtil;

import ya.CloudPresenter;

/**
 * Pager positions 0 and 1 select the shelf list and the search list. getCurrentAdapter,
 * getCurrentPageView, getCurrentListView and showLoading fall back to the first page for any other
 * position. Views and adapters are built in onViewCreated, so most view fields are null before
 * then.
 */
public class CloudFragment extends BaseFragment<CloudPresenter> {

    /**
     * Purchase filter codes for pager position 0. They follow the item order of purchaseMenu, so
     * the menu's selected index and purchaseFilter are the same number.
     */
    public static final int purchaseAllFilter = 0;  //全部
    public static final int purchasedFilter = 1;    //已购买
    public static final int unpurchasedFilter = 2;  //未购买
    public static final int notOnShelfFilter = 3;   //非书架

    /**
     * Sort codes for pager position 1, in the same order as the items of sortMenu.
     */
    public static final int sortByTime = 0;         //按时间排序
    public static final int sortByName = 1;         //按书名排序
    public static final int sortNotOnShelf = 2;     //非书架

    /**
     * Shelf-status codes for pager position 2, in the same order as the items of shelfStatusMenu.
     */
    public static final int shelfAll = 0;           //全部
    public static final int shelfOn = 1;            //已上架
    public static final int shelfOff = 2;           //未上架

    /**
     * openBook sets this false while a book is opening, and bookStatusListener then ignores taps.
     * Message 920045 and onResume set it back to true.
     */
    public boolean allowItemClick = true;
    /**
     * Expected page numbers for the load callbacks. onFirstPageLoaded, onSecondPageLoaded and
     * onReserveLoaded each drop a result whose page argument differs from the index it checks. No
     * method in this class changes them.
     */
    public int firstPageIndex = 0;
    public int secondPageIndex = 0;
    public int reservePageIndex = 0;
    public int unusedIndex = 0;

    public RelativeLayout rootLayout;

    public ZYViewPager viewPager;
    public TabStripView tabStrip;
    // view page
    public CloudAdapterViewPager pagerAdapter;
    /**
     * Holds the page roots in pager order: firstPage at position 0 and secondPage at position 1.
     */
    public ArrayList<View> pageViews;
    public View firstPage;
    public ListView firstList;
    public CloudShelfAdapter firstListAdapter;
    public View secondPage;
    public ListView secondList;

    /**
     * Toolbar header. Its measured height sizes the edit top bar, sets the slide distance of the
     * edit-bar animations and places the guide overlay.
     */
    public View headerView;
    public View placeholderView;
    public TextView titleView;

    public CloudSearchAdapter secondListAdapter;

    public InputMethodManager inputMethodManager;
    public CloudTopEditLayout topEditLayout;
    public CloudBottomEditLayout bottomEditLayout;
    public View maskView;

    /**
     * Copies of the current adapter's selection totals. In this class they are written only by
     * bookListListener.onSelectChanged, and they are read by updateEditLayout and the select-all
     * toggle.
     */
    public int selectedCount;
    public int inShelfCount;

    public View searchTextView; //searchLayout
    public View searchClearButton; //searchLayout
    public EditText searchEdit; //searchLayout
    public View searchLayout; //searchLayout
    public View searchMenuView;

    public View pageView;
    /**
     * Position of the tapped cover in fragment coordinates. startOpenBook captures it so
     * endOpenBookAnim can shrink the open-book view back to the same spot.
     */
    public Point touchPoint = new Point();

    public CloudFilterMenu purchaseMenu;
    /**
     * handleMessage, openBook and bookStatusListener also read this to decide whether a changed
     * item must be refreshed in the first list.
     */
    public int purchaseFilter; //购买状态 0-全部 1-已购买  2-未购买 3-非书架

    public CloudFilterMenu sortMenu;
    public int sortType; //排序方式 0-按时间排序 1-按书名排序 2-非书架

    public CloudFilterMenu shelfStatusMenu;
    public int shelfFilter; //上架状态 0-全部 1-上架  2-下架

    /**
     * Only one filter popup exists at a time: onMenuOpened dismisses a showing one, and the
     * popup's dismiss listener resets this field to null.
     */
    public ZYDialog popupDialog;

    public int subFilter; //子过滤条件
    /**
     * Three dp converted to pixels in onViewCreated. The open and close animations use it to inset
     * the animated cover from the thumbnail's edges.
     */
    public int pixelOffset;
    /**
     * Created on the first animated open, added to the fragment's root view and reused for every
     * later open and close.
     */
    public OpenBookView openBookView = null; //后续播放动画复用此View

    //缓存中包含「支付成功待刷新」图书
    public CloudItem pendingBook;
    /**
     * Argument key that initWidget reads to choose the pager's starting page. When the key is
     * absent the pager starts at page 0.
     */
    public static final String viewPagerPositionTag = "viewpager_position_tag";
    public static final String reserveHeaderShowTag = "reserve_header_show_tag";

    /**
     * Base animation length in milliseconds. The search box animations run for this plus 100, that
     * is 300 ms.
     */
    public static final long animDuration = 200L;

    /**
     * Binds a new CloudPresenter to this fragment at construction time, before any view exists.
     */
    public CloudFragment() {
        setPresenter(new CloudPresenter(this));
    }

    @Override
    public boolean isUseToolbar() {
        return true;
    }

    @Override
    public void assembleToolbar() {
        // Inflates the toolbar menu that holds the search entry, sets the title and removes the
        // toolbar background.
        mToolbar.inflateMenu(R.menu.menu_cloud);
        mToolbar.setTitle(R.string.cloud_shelf);
        mToolbar.setToolBarBgDrawable(null);
    }

    @Override
    public String getFragmentScreenName() {
        return APP.getString(R.string.cloud_shelf);
    }

    @Override
    public String getFragmentTitle() {
        return APP.getString(R.string.cloud_shelf);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports a page-show event each time the view is created, then inflates the layout
        // without a parent; the inflate lint warning is suppressed for that reason.
        super.onCreateView(inflater, container, savedInstanceState);
        Map<String, String> dataPV = new ArrayMap<>();
        dataPV.put("page_type", "my_book");
        dataPV.put("page_name", "我的书籍");
        dataPV.put("page_key", "");
        dataPV.put("cli_res_type", "show");
        BEvent.showEvent(dataPV, true, null);
        return inflater.inflate(R.layout.cloud_browser_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Converts 3dp to pixels before the widgets are built; the open and close animations
        // depend on this value.
        pixelOffset = Util.dipToPixel(APP.getAppContext(), 3);
        initWidget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handled codes set ret, and any message left unhandled goes to the base class. Codes 122
        // and 124 report a successful or failed download for the path in obj. Code 920001 carries
        // the result in arg1, where 1 means success.
        boolean ret = false;
        switch (msg.what) {
            case 122:
                ret = true;
                updateDownloadStatus((String) msg.obj, true);
                break;
            case 124:
                ret = true;
                updateDownloadStatus((String) msg.obj, false);
                break;
            case 920001:
                ret = true;
                updateDownloadStatus((String) msg.obj, msg.arg1 == 1);
                break;
            // Re-enables item taps and plays the closing half of the open-book animation.
            case 920045:
                ret = true;
                allowItemClick = true;
                endOpenBookAnim();
                break;
            // Payment result for the item in obj. A CloudBook is refreshed in the first list only
            // while the unpurchased filter is active, marked as owned, and pushed into the
            // CloudBookManager cache. A reserve item only has its tip and button text cleared.
            case 920016:
                ret = true;
                if (msg.obj != null && msg.obj instanceof CloudItem) {
                    CloudItem book = (CloudItem) msg.obj;
                    if (book instanceof CloudBook) {
                        CloudBook cloudBook = (CloudBook) book;
                        if (purchaseFilter == unpurchasedFilter) {
                            //如果是「未购买」tab页购买，需要刷新
                            firstListAdapter.refreshItem(cloudBook);
                        }
                        List<CloudBook> bookList = new ArrayList<>();
                        //认为支付成功
                        cloudBook.mIsAsset = 1;
                        bookList.add(cloudBook);
                        //使缓存更新
                        CloudBookManager.getInstance().updateBooks(bookList);
                    } else if (book instanceof CloudReserveBean.CloudReserveItem) {
                        CloudReserveBean.CloudReserveItem item = (CloudReserveBean.CloudReserveItem) book;
                        item.tipText = "";
                        item.buttonText = "";
                    }
                }
                break;
            // Reloads cloud data for the key in obj. A null obj becomes an empty key, and the cast
            // assumes any non-null obj is a String.
            case 70000:
                ret = true;
                Object obj = msg.obj;
                String key = obj != null ? (String) obj : "";
                refreshCloudData(key);
                break;
            default:
                break;
        }
        return ret || super.handleMessage(msg);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request code 4 is the one startOpenBook passes to BookOpenHelper.openBook, so returning
        // from the reader closes the cover animation. Request code 37120 triggers the same close.
        if (requestCode == 4 || requestCode == 37120) {
            endOpenBookAnim();
        }
    }

    private void initWidget() {
        headerView = findViewById(R.id.ll_header);
        rootLayout = (RelativeLayout) findViewById(R.id.cloud_root);
        viewPager = (ZYViewPager) findViewById(R.id.cart_down_view_pager);
        tabStrip = (TabStripView) findViewById(R.id.Id_cloud_tabstrip);
        // The order matters here. initViewPageAndList must run first because initSearchLayout
        // attaches scroll listeners to firstList and secondList. The start page is applied last,
        // after the pager has its adapter.
        initViewPageAndList();
        initSearchLayout();

        if (getArguments() != null) {
            int index = getArguments().getInt(viewPagerPositionTag, 0);
            viewPager.setCurrentItem(index);
        }
    }

    private void initSearchLayout() {
        // searchMenuView is the toolbar's search icon. showSearchLayout hides it while the search
        // box is open, and hideSearchLayout shows it again.
        searchMenuView = mToolbar.findViewById(R.id.menu_cloud_search_id);
        searchLayout = findViewById(R.id.search_layout);
        // Below API 16 the search layout starts invisible instead of gone.
        if (Build.VERSION.SDK_INT < 16) {
            searchLayout.setVisibility(View.INVISIBLE);
        }
        searchLayout.setBackgroundColor(0);
        // Setting a click listener makes the layout clickable, so taps on its empty area stop here
        // instead of reaching the lists beneath. The handler only reports the click.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchEdit = (EditText)findViewById(R.id.search_edit_id);
        // Any failure while tinting the cursor is printed and ignored; the search box still works
        // without the tint.
        try {
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The keyboard's search action only closes the keyboard. Searching already happens as the
        // text changes.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search, including clearing the box; the clear button shows
                // only while text is present. Example: typing "ab" runs search("a") and then
                // search("ab"). searchClearButton is assigned further down, but this callback only
                // fires after initSearchLayout has finished.
                String keyword = s == null ? null : s.toString();
                if (keyword != null && keyword.length() != 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }
                search(keyword);
            }

        });
        // Dragging or flinging either list hides the keyboard, so the lists can be scrolled while
        // searching.
        setHideKeyboardOnScroll(firstList); //搜索时允许隐藏键盘
        setHideKeyboardOnScroll(secondList);
        searchClearButton = findViewById(R.id.search_clear_btn);
        // Starts GONE; afterwards the text watcher switches it between VISIBLE and INVISIBLE.
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which hides this button and reruns the
                // search with an empty keyword.
                searchEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchTextView = findViewById(R.id.search_tv);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The search text button only closes the keyboard; it does not start a search of
                // its own.
                hideSoftInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void search(final String keyword) {
        // Scrolls the lists back to the top, then posts the search to the handler so the presenter
        // runs after the current input event has returned.
        scrollToTop(0);
        scrollToTop(1);
        scrollToTop(2);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Leading and trailing spaces are dropped, so "  ab " searches for "ab".
                mPresenter.search(keyword.trim());
            }
        });
    }

    /**
     * Updates CloudDataManager for the key, then refilters the current page with purchaseFilter.
     * Any exception is printed, and the list keeps its previous contents.
     */
    private void refreshCloudData(String key) {
        try {
            CloudDataManager.getInstance().update(key);
            mPresenter.filter(viewPager.getCurrentItem(), purchaseFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHideKeyboardOnScroll(ListView listView) {
        // Registered through APP.setPauseOnScrollListener. Only the scroll-state change is used:
        // the keyboard closes when the user starts dragging or a fling begins.
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    hideSoftInput();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Does nothing until showSoftInput has fetched the input method manager, so calling it before
     * the search box has ever opened has no effect. Focus is cleared only while the edit is
     * visible and focused.
     */
    public void hideSoftInput() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused()) {
                searchEdit.clearFocus();
            }
        }
    }

    /**
     * Makes the edit focusable in touch mode, focuses it and asks the input method service to show
     * the keyboard. It also caches the manager that hideSoftInput needs.
     */
    public void showSoftInput() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * 初始化ViewPage和列表
     */
    private void initViewPageAndList() {
        //设置数据
        pageViews = new ArrayList<>();
        // The first page starts on its progress arc, set to a random 95 to 99 percent.
        // onFirstPageLoaded drives the arc to 100 percent once data arrives.
        firstPage = View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        firstPage.findViewById(R.id.cloud_data_loading).setVisibility(View.VISIBLE);
        SmoothProgressArc smoothProgressArc = (SmoothProgressArc) firstPage.findViewById(R.id.cloud_data_progress);
        smoothProgressArc.setProgress(randomProgress());
        firstList = (ListView) firstPage.findViewById(R.id.list);
        firstListAdapter = new CloudShelfAdapter(getActivity());
        firstListAdapter.setBookStatusListener(bookStatusListener);
        firstListAdapter.setOnItemLongClickListener(itemLongClickListener);
        firstListAdapter.setCloudListListener(bookListListener);
        firstList.setAdapter(firstListAdapter);

        // The second page uses the same layout but starts on its spinner instead of the arc.
        secondPage = View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        secondPage.findViewById(R.id.loading_progressBar).setVisibility(View.VISIBLE);
        secondList = (ListView) secondPage.findViewById(R.id.list);
        // Only the second adapter receives the presenter, and only the first adapter receives
        // bookStatusListener. Status-button taps are therefore handled for first-page rows.
        secondListAdapter = new CloudSearchAdapter(getActivity());
        secondListAdapter.setOnItemLongClickListener(itemLongClickListener);
        secondListAdapter.setCloudListListener(bookListListener);
        secondListAdapter.setPresenter(mPresenter);
        secondList.setAdapter(secondListAdapter);

        //尝试设置高速滚动
        try {
            firstList.setFastScrollEnabled(true);
            secondList.setFastScrollEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //添加PageView
        pageViews.add(firstPage);
        pageViews.add(secondPage);

        pagerAdapter = new CloudAdapterViewPager(pageViews);
        // An offscreen limit of 3 is above the two pages, so both page views stay attached while
        // the user switches between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                // Tab titles come from the pager adapter, so the tab order follows pageViews.
                return pagerAdapter.getPageTitle(position).toString();
            }
        });
        tabStrip.setViewPager(viewPager);
        tabStrip.setDelegatePageListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                hideSoftInput();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int index) {
            }
        });
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStripView, int index) {
                // The strip is disabled during edit mode, so a tab tap then neither switches page
                // nor reports. The reported position is one-based, so the first tab reports 1.
                if (tabStrip.isEnabled()) {
                    viewPager.setCurrentItem(index);
                    //埋点上报
                    Map<String, String> data = new ArrayMap<>();
                    data.put("page_type", "my_book");
                    data.put("page_name", "我的书籍");
                    data.put("page_key", "");
                    data.put("cli_res_type", "tab");
                    data.put("cli_res_name", tabStripView.getTabContent(index));
                    data.put("cli_res_id", "");
                    data.put("cli_res_pos", String.valueOf(index + 1));
                    BEvent.clickEvent(data, true, null);
                }
            }
        });
    }

    /**
     * Leaves batch edit. If the top bar is showing, it fades upward by the header height, and
     * afterwards a teardown is posted to the app handler. The teardown removes the bars and the
     * mask, restores the 10dp list padding, re-enables and un-dims the tabs, ends edit mode,
     * unlocks paging and clears the selection. With no visible top bar, the adapter is reset at
     * once and the bars are not touched.
     */
    private void exitEditMode(final CloudBaseAdapter adapter) {
        if (topEditLayout != null && topEditLayout.isShown()) {
            AnimUtil.alphaTranslateY(topEditLayout, 1.0f, 0.0f, 0, -headerView.getHeight(), animDuration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BookSHUtil.removeFromParent(topEditLayout);
                            topEditLayout = null;
                            BookSHUtil.removeFromParent(bottomEditLayout);
                            bottomEditLayout = null;
                            BookSHUtil.removeFromParent(maskView);
                            maskView = null;
                            getCurrentListView().setPadding(0, 0, 0, Util.dipToPixel2(10));
                            tabStrip.setEnabled(true);
                            tabStrip.setAlpha(1.0f);
                            adapter.isEditMode = false;
                            adapter.notifyDataSetChanged();
                            viewPager.setCanScroll(true);
                            adapter.clearSelection();
                        }
                    });
                }
            });
        } else {
            adapter.isEditMode = false;
            adapter.notifyDataSetChanged();
            viewPager.setCanScroll(true);
            adapter.clearSelection();
        }
        // The bottom bar and the mask slide down and fade at the same time as the top bar. They
        // are removed from the layout in the posted teardown above.
        if (bottomEditLayout != null && bottomEditLayout.isShown()) {
            AnimUtil.alphaTranslateY(bottomEditLayout, 1.0f, 0.0f, 0, bottomEditLayout.getHeight(), animDuration, null);
            AnimUtil.alphaTranslateY(maskView, 1.0f, 0f, 0, maskView.getHeight() + bottomEditLayout.getHeight(), animDuration, null);
        }
    }

    /**
     * Books that BookOpenHelper.openSpecial accepts return early. A book id that is not numeric
     * skips that check, is logged, and falls through to the normal animated open.
     */
    public void startOpenBook(final MultiShapeView multiShapeView, final CloudItem item) {
        try {
            int resourceId = Integer.parseInt(item.getBookId());
            if (BookOpenHelper.openSpecial(getActivity(), resourceId, item.getFilePath(), -1)) {
                // For a positive id whose path lacks the given marker, the path is re-rooted at
                // the current storage root, keeping everything from its first "iReader" segment,
                // and saved through CloudDataManager. Example: with root R and path
                // /old/iReader/b/1.epub, the new path is R + "iReader/b/1.epub".
                if (resourceId > 0 && !item.getFilePath().contains("com.vellelor.iReader.dj.speed")) {
                    CloudBook cloudBook = (CloudBook) item;
                    cloudBook.mFilePath = StoragePathHelper.getRootPath() + cloudBook.mFilePath.substring(cloudBook.mFilePath.indexOf("iReader"));
                    CloudDataManager.getInstance().updateBooks(Arrays.asList(new CloudBook[]{cloudBook}));
                }
                return;
            }
        } catch (NumberFormatException e) {
            LOG.E("CloudFragment", "", e);
        }

        int[] pnt = new int[2];
        multiShapeView.getLocationInWindow(pnt);
        // Converts the cover's window location to fragment coordinates by subtracting the status
        // bar height, unless the activity draws under a transparent status bar, then insets it by
        // pixelOffset. Example: cover at (40, 500), status bar 72 and offset 9 give a touch point
        // of (49, 437).
        int offsetTop = ((ActivityBase) getActivity()).isTransparentStatusBarAble() ? 0 : Util.getStatusBarHeight();
        pnt[1] -= offsetTop;
        touchPoint.x = pnt[0] + pixelOffset;
        touchPoint.y = pnt[1] + pixelOffset;

        float startX = pnt[0] + pixelOffset;
        float startY = pnt[1] + pixelOffset;
        // For a CloudBook whose resource type is 0, PluginRely.fetchSameAudioInfo is called with
        // the book id before the book opens.
        if (item instanceof CloudBook && ((CloudBook) item).mResType == 0) {
            PluginRely.fetchSameAudioInfo(item.getBookId());
        }
        Bitmap bitmap = multiShapeView.getBitmap();
        // A missing or recycled thumbnail bitmap skips the animation, and the book opens directly
        // with request code 4.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (openBookView == null) {
                openBookView = new OpenBookView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                ((ViewGroup) getView()).addView(openBookView, lp);
            }
            // The book opens only when the animation ends. The animated size is the thumbnail
            // minus two offsets in width and three in height: a 300x400 thumbnail with a 9px
            // offset animates at 282x373.
            openBookView.startAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    BookOpenHelper.openBook(item, getActivity(), 4);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }, bitmap, multiShapeView.getWidth() - 2 * pixelOffset, multiShapeView.getHeight() - 3 * pixelOffset, startX, startY, item.getFilePath());

        } else {
            BookOpenHelper.openBook(item, getActivity(), 4);
        }
    }

    /**
     * Receives adapter events from both lists. Finishing an edit exits edit mode and, if the list
     * became empty, shows the empty state. Touching an item hides the keyboard. A selection change
     * copies the counts and refreshes the edit bars.
     */
    public CloudBaseAdapter.CloudListListener bookListListener = new CloudBaseAdapter.CloudListListener() {
        @Override
        public void onEditFinished(boolean isEmpty) {
            CloudBaseAdapter adapter = getCurrentAdapter();
            exitEditMode(adapter);
            if (isEmpty) {
                showLoadResult(getCurrentPage(), getCurrentPageView(), true, isEmpty);
            }
        }

        @Override
        public void onItemTouch(View view) {
            hideSoftInput();
        }

        @Override
        public void onSelectChanged(int selectedCount1, int inShelfCount1) {
            selectedCount = selectedCount1;
            inShelfCount = inShelfCount1;
            updateEditLayout();
        }
    };

    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View longClickView) {
            hideSoftInput(); //「长按」进入编辑，收起软键盘（若存在）
            final CloudBaseAdapter adapter = getCurrentAdapter();
            // A long press during edit mode is not consumed, so the view's normal long-press
            // handling continues.
            if (adapter.isEditMode) {
                return false;
            }

            // Enters edit mode with the pressed item already selected, updating the adapter's
            // counts directly. selectedCount rises by one, and inShelfCount rises by one only when
            // the item is already on the shelf.
            adapter.isEditMode = true;
            CloudItem clickItem = (CloudItem) longClickView.getTag();
            clickItem.mSelect = true;
            adapter.selectedCount++;
            adapter.inShelfCount += (clickItem.mIsInBookShelf ? 1 : 0);
            adapter.notifyDataSetChanged();

            // Paging stays locked until the exitEditMode teardown unlocks it.
            viewPager.setCanScroll(false);
            topEditLayout = new CloudTopEditLayout(getActivity());
            topEditLayout.setTopClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Tag 1 toggles select-all. If every row is already selected, judged by the
                    // fragment's copied count, it clears the selection; otherwise it selects all
                    // and reports the action. Tag 2 exits edit mode. A missing tag becomes -1 and
                    // does nothing.
                    int clickType = (v.getTag() == null ? -1 : (int) v.getTag());
                    if (clickType == 1) {
                        if (adapter.getCount() == selectedCount) {
                            adapter.clearSelection();
                        } else {
                            adapter.selectAll();
                            //埋点上报--全选
                            Map<String, String> data = new ArrayMap<>();
                            data.put("page_type", "my_book");
                            data.put("page_name", "我的书籍");
                            data.put("page_key", "");
                            data.put("cli_res_type", "select_all");
                            data.put("block_type", "tab");
                            data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
                            data.put("block_id", "");
                            data.put("block_pos", String.valueOf(getCurrentPage()+1));
                            BEvent.clickEvent(data, true, null);
                        }
                    } else if (clickType == 2) {
                        exitEditMode(adapter);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            topEditLayout.setBackgroundColor(APP.getResources()
                    .getColor(R.color.common_top_title_bar_bg_efefef));
            // In immersive mode the top bar sits below the status bar and is shortened by its
            // height. Example: a 240px header with a 72px status bar gives a 168px bar with a 72px
            // top margin.
            int statusBarHeight = 0;
            if (getIsImmersive()) {
                statusBarHeight = Util.getStatusBarHeight();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, headerView.getHeight() - statusBarHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = statusBarHeight;
            rootLayout.addView(topEditLayout, params);

            params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomEditLayout = new CloudBottomEditLayout(getActivity());
            // On page 1 the bottom bar offers only the add-to-shelf action.
            if (getCurrentPage() == 1) {
                bottomEditLayout.setOnlyShowAddShelf();
            }
            bottomEditLayout.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
            rootLayout.addView(bottomEditLayout, params);

            // The top bar slides down from one header height above while fading in, and the bottom
            // bar rises from its own height. After the bottom animation, the list gets 66dp of
            // bottom padding so its last rows clear the bar, and the tabs are disabled and dimmed
            // to 0.35, which also blocks tab taps.
            AnimUtil.alphaTranslateY(topEditLayout, 0f, 1f, -headerView.getHeight(), 0, animDuration, null);
            AnimUtil.alphaTranslateY(bottomEditLayout, 0f, 1.0f, params.height, 0, animDuration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentListView().setPadding(0, 0, 0, Util.dipToPixel2(66));
                            tabStrip.setEnabled(false);
                            tabStrip.setAlpha(0.35f);

                        }
                    });
                }
            });
            //设置点击事件
            bottomEditLayout.setBottomClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Tag 1 adds the selection to the shelf and reports through bookshelfCallback;
                    // tag 2 deletes the selection. The tag is cast directly to int, so each
                    // clickable child of the bar needs an int tag.
                    int clickType = (int) v.getTag();
                    if (clickType == 1) {
                        adapter.addToBookshelf(bookshelfCallback);
                        //埋点上报--加入书架
                        Map<String, String> data = new ArrayMap<>();
                        data.put("page_type", "my_book");
                        data.put("page_name", "我的书籍");
                        data.put("page_key", "");
                        data.put("cli_res_type", "join_bookshelf");
                        data.put("block_type", "tab");
                        data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
                        data.put("block_id", "");
                        data.put("block_pos", String.valueOf(getCurrentPage()+1));
                        BEvent.clickEvent(data, true, null);
                    } else if (clickType == 2) {
                        adapter.deleteSelected();
                        //埋点上报--删除
                        Map<String, String> data = new ArrayMap<>();
                        data.put("page_type", "my_book");
                        data.put("page_name", "我的书籍");
                        data.put("page_key", "");
                        data.put("cli_res_type", "delete");
                        data.put("block_type", "tab");
                        data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
                        data.put("block_id", "");
                        data.put("block_pos", String.valueOf(getCurrentPage()+1));
                        BEvent.clickEvent(data, true, null);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // maskView takes the theme's bottom-layer drawable; exitEditMode animates it out and
            // removes it from its parent.
            maskView = new View(getActivity());
            maskView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.local_book_bottom_layer));
            // Both edit bars exist at this point. That is required because updateEditLayout writes
            // to topEditLayout whenever bottomEditLayout is set.
            adapter.notifySelectChanged();

            //埋点上报-长按开启批量操作
            Map<String, String> data = new ArrayMap<>();
            data.put("page_type", "my_book");
            data.put("page_name", "我的书籍");
            data.put("page_key", "");
            data.put("cli_res_type", "bulk_edit");
            data.put("cli_res_name", clickItem.getBookName());
            data.put("cli_res_id", clickItem.getBookId());
            // The row position comes from the view's cloud_item_position tag. String.valueOf
            // yields "null" when that tag is absent.
            data.put("cli_res_pos", String.valueOf(longClickView.getTag(R.id.cloud_item_position)));
            data.put("block_type", "tab");
            data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
            data.put("block_id", "");
            data.put("block_pos", String.valueOf(getCurrentPage()+1));
            BEvent.clickEvent(data, true, null);
            return true;
        }
    };

    /**
     * Result codes: 1 hides the progress dialog and redraws the current list; 2 also shows a
     * success toast and exits edit mode. Code 0 and any other code are ignored. The list work is
     * posted to the app handler.
     */
    public BookshelfCallback bookshelfCallback = new BookshelfCallback() {

        @Override
        public void onBookshelfResult(int code) {
            if (code != 0) {
                if (code == 1) {
                    APP.hideProgressDialog();
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentAdapter().notifyDataSetChanged();
                        }
                    });
                } else if (code == 2) {
                    APP.hideProgressDialog();
                    APP.showToast(R.string.cloud_add_bookshelf_success);
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            exitEditMode(getCurrentAdapter());
                        }
                    });
                }
            }
        }
    };

    /**
     * Handles a tap on a book's status control in the first list. The tag holds the CloudBook, and
     * the cover is found three parents above the control, so the row layout must keep that
     * nesting.
     */
    public ICloudBookStatus<View> bookStatusListener = new ICloudBookStatus<View>() {
        @Override
        public void onEventChangeStatus(View event) {
            if (!allowItemClick) {
                return;
            }

            final CloudBook book = (CloudBook) event.getTag();
            MultiShapeView coverImage = (MultiShapeView) ((View) event.getParent().getParent().getParent()).findViewById(R.id.cloudBookCover);
            // Online resources are never downloaded. One already on the shelf opens. One not on
            // the shelf gets a shelf record inserted, an add-to-shelf event and mIsInBookShelf
            // set; under the not-on-shelf filter its row is also refreshed in the first list.
            if (CloudResourceUtil.isOnlineResource(book.mResType)) {
                if (book.mIsInBookShelf) {
                    openBook(book, coverImage);
                } else {
                    //加入书架,没有下载任务,状态改变
                    BookItem bi = new BookItem();
                    bi.mBookID = book.mBookId;
                    bi.mName = book.getBookName();
                    //不要用相同路径
                    bi.mFile = UUID.randomUUID().toString();
                    bi.mDownTotalSize = 0x1111;
                    bi.mType = 5;
                    DBAdapter.getInstance().insertBook(bi);
                    SensorsHelper.addShelfEvent(String.valueOf(book.mBookId), true, "云书架");
                    book.mIsInBookShelf = true;
                    if (purchaseFilter == notOnShelfFilter) {
                        firstListAdapter.refreshItem(book);
                    }
                }
                return;
            }
            // Status 4 is the value updateDownloadStatus writes after a successful download. Such
            // a book is downloaded again if it is off the shelf, has resource type 0, is an epub
            // whose property reports isZYEpubTrail, or its file no longer exists. Otherwise it
            // opens.
            if (book.mDownStatus == 4) {
                boolean needDownload = book.mResType == 0;
                if (!needDownload && book.getFilePath().endsWith(".epub")) {
                    Book_Property property = LayoutCore.getFileBookProperty(book.getFilePath());
                    if (property != null) {
                        needDownload = property.isZYEpubTrail();
                    }
                }
                if (!book.mIsInBookShelf || needDownload || !FILE.isExist(book.getFilePath())) {
                    BookUtil.downloadBook(book, getHandler(), coverImage, bookOperationListener);
                    if (!book.mIsInBookShelf) {
                        SensorsHelper.addShelfEvent(String.valueOf(book.mBookId), true, "云书架");
                    }
                    //埋点上报,非已完成可能有加入书架
                    Map<String, String> data = new ArrayMap<>();
                    data.put("page_type", "my_book");
                    data.put("page_name", "我的书籍");
                    data.put("page_key", "");
                    data.put("cli_res_type", "join_bookshelf");
                    data.put("cli_res_name", book.getBookName());
                    data.put("cli_res_id", book.getBookId());
                    data.put("cli_res_pos", String.valueOf(event.getTag(R.id.cloud_item_position)));
                    data.put("block_type", "tab");
                    data.put("block_name", "书籍");
                    data.put("block_id", "");
                    data.put("block_pos", "1");
                    BEvent.clickEvent(data, true, null);
                } else {
                    openBook(book, coverImage);
                }
            } else if (book.mDownStatus != 1) {
                BookUtil.downloadBook(book, getHandler(), coverImage, bookOperationListener);
                SensorsHelper.addShelfEvent(String.valueOf(book.mBookId), true, "云书架");
                //埋点上报,非已完成可能有加入书架
                Map<String, String> data = new ArrayMap<>();
                data.put("page_type", "my_book");
                data.put("page_name", "我的书籍");
                data.put("page_key", "");
                data.put("cli_res_type", "join_bookshelf");
                data.put("cli_res_name", book.getBookName());
                data.put("cli_res_id", book.getBookId());
                data.put("cli_res_pos", String.valueOf(event.getTag(R.id.cloud_item_position)));
                data.put("block_type", "tab");
                data.put("block_name", "书籍");
                data.put("block_id", "");
                data.put("block_pos", "1");
                BEvent.clickEvent(data, true, null);
            }

        }
    };

    /**
     * 开始打开图书阅读
     */
    private void openBook(CloudBook item, MultiShapeView coverImage) {
        // A book opens only if it is an online resource or its file exists. In every case the read
        // event is reported, and under the unpurchased filter the book is kept for a refresh when
        // the screen resumes.
        if (CloudResourceUtil.isOnlineResource(item.mResType) || FILE.isExist(item.getFilePath())) {
            //记录阅读来源
            APP.mCurOpenReadFrom = "云书架";
            APP.mCurOpenReadBillboard = null;
            //打开图书期间不响应点击
            allowItemClick = false;
            // The book is flagged as on the shelf before the open begins.
            item.mIsInBookShelf = true;
            startOpenBook(coverImage, item);
        }
        //「未购买」tab页打开的图书，返回时刷新其购买状态
        if (purchaseFilter == unpurchasedFilter) {
            pendingBook = item;
        }
        //日志上报
        Map<String, String> data = new ArrayMap<>();
        data.put("page_type", "my_book");
        data.put("page_name", "我的书籍");
        data.put("page_key", "");
        data.put("cli_res_type", "read");
        data.put("cli_res_name", item.getBookName());
        data.put("cli_res_id", item.getBookId());
        data.put("cli_res_pos", String.valueOf(coverImage.getTag(R.id.cloud_item_position)));
        data.put("block_type", "tab");
        data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
        data.put("block_id", "");
        data.put("block_pos", String.valueOf(getCurrentPage()+1));
        BEvent.clickEvent(data, true, null);
    }

    /**
     * Relays BookUtil callbacks. A finished download updates the row's state, and an open request
     * goes through openBook. The two status callbacks do nothing.
     */
    public BookUtil.BookOperationListener bookOperationListener = new BookUtil.BookOperationListener() {
        @Override
        public void onBookStatusChanged(int resourceId, CloudBook book) {

        }

        @Override
        public void onStatusChanged(int resourceId, String filePath) {
        }

        @Override
        public void onDownloadFinished(String filePath, boolean success) {
            updateDownloadStatus(filePath, success);
        }

        @Override
        public void onOpenBook(CloudBook book, MultiShapeView multiImageView) {
            openBook(book, multiImageView);
        }
    };

    /**
     * 更新列表中对应文件的下载状态
     *
     * @param filePath 文件路径
     */
    public void updateDownloadStatus(String filePath, boolean result) {
        // Only the rows currently laid out in firstList are scanned, and only the first row whose
        // CloudBook path equals filePath is updated. Rows that are off screen keep their old
        // status.
        ListView listView;
        CloudBaseAdapter adapter;
        listView = firstList;
        if (listView == null) {
            adapter = null;
        } else {
            adapter = (CloudBaseAdapter) listView.getAdapter();
        }
        if (adapter == null) {
            return;
        }
        //更新下载状态
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            CloudBook book = (CloudBook) view.getTag();
            if (book == null || !book.getFilePath().equals(filePath)) {
                continue;
            } else {
                // Serial epubs get status 4 on success and 1 on failure. Other books get 4, except
                // that on failure they take the status BookDownloadManager holds for the path, if
                // it has an entry.
                if (book.isEpubSerial()) {
                    if (result) {
                        book.mDownStatus = 4;
                    } else {
                        book.mDownStatus = 1;
                    }
                } else {
                    DOWNLOAD_INFO download = BookDownloadManager.getInstance().getDownloadInfo(filePath);
                    book.mDownStatus = 4;
                    if (!result) {
                        // 当没成功的时候，用数据库的状态
                        if (download != null) {
                            book.mDownStatus = download.downloadStatus;
                        }
                    }
                }
                CloudBaseAdapter.CloudListHolder h = (CloudBaseAdapter.CloudListHolder) view.getTag(R.id.tag_key);
                if (h != null) {
                    // getCurrentFilter returns 3 for page 0, so a full refreshItem runs only while
                    // page 0 shows the not-on-shelf filter. In every other case the row at the
                    // holder's position is updated in place.
                    if (getCurrentPage() == 0 && purchaseFilter == getCurrentFilter()) {
                        adapter.refreshItem(book);
                    } else {
                        adapter.updateItemAt(h.position, book);
                    }
                }
                break;
            }
        }
    }

    private void hideSearchLayout() {
        // Reverses showSearchLayout over 300 ms: the edit shrinks toward its right edge while the
        // layout fades out. The search icon returns after 200 ms. At 300 ms a non-empty keyword is
        // cleared, which reruns the search with empty text; then the layout is set GONE and the
        // keyboard closes.
        if (searchLayout != null && searchLayout.isShown()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1, 0);
            searchEdit.setPivotX(searchEdit.getWidth());
            searchEdit.setPivotY(0);
            animator.setDuration(animDuration+100);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(searchLayout, "alpha", 1, 0);
            alpha.setDuration(animDuration+100);
            alpha.start();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchMenuView.setVisibility(View.VISIBLE);
                }
            }, animDuration);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        searchEdit.setText("");
                    }
                    searchLayout.setVisibility(View.GONE);
                    hideSoftInput();
                }
            }, (animDuration+100));
        }
    }

    /**
     * 显示加载结果
     */
    private void showLoadResult(final int viewPageIndex, final View targetView, final boolean isSuccess, final boolean isEmpty) {
        //隐藏进度条
        final MaterialProgressBar progressBar = (MaterialProgressBar) targetView.findViewById(R.id.loading_progressBar);
        // Switches a page between its list, empty state and error state, always hiding the loading
        // arc first. On success the error view and spinner are hidden and either the list or the
        // empty view is shown. On failure the list and empty view are hidden, the error view is
        // shown, and its content becomes a retry that runs once.
        final View loadingView = targetView.findViewById(R.id.cloud_data_loading);
        loadingView.setVisibility(View.GONE);
        if (isSuccess) {
            targetView.findViewById(R.id.error).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (!isEmpty) {
                targetView.findViewById(R.id.list).setVisibility(View.VISIBLE);
                targetView.findViewById(R.id.llNotResult).setVisibility(View.GONE);
            } else {
                targetView.findViewById(R.id.list).setVisibility(View.GONE);
                View noResultLayout = targetView.findViewById(R.id.llNotResult);
                noResultLayout.setVisibility(View.VISIBLE);
                // The search-specific empty view appears only while the search layout is visible
                // and holds a non-blank keyword. It formats the trimmed keyword into the prompt
                // and adds a button that passes the same keyword to mPresenter.searchInBookStore.
                if (searchLayout.getVisibility() == View.VISIBLE &&
                        (searchEdit.getText() != null && searchEdit.getText().toString().trim().length() > 0)) {
                    //搜索框内有搜索词时提示搜索无结果
                    noResultLayout.findViewById(R.id.llNotResult_init).setVisibility(View.GONE);
                    noResultLayout.findViewById(R.id.llNotResult_search).setVisibility(View.VISIBLE);
                    String key_search = searchEdit.getText().toString().trim();
                    String replace = String.format(APP.getString(R.string.search_no_data), key_search);
                    TextView tv_prompt = (TextView) noResultLayout.findViewById(com.zalroro.ad.yzz.R.id.tv_prompt);
                    tv_prompt.setText(replace);
                    View button_to_bookcity = noResultLayout.findViewById(R.id.bt_search_to_bookcity);
                    //搜索结果为空，点击去书城搜索
                    button_to_bookcity.setVisibility(View.VISIBLE);
                    button_to_bookcity.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            mPresenter.searchInBookStore(searchEdit.getText().toString().trim());
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    //否则显示默认无数据提示
                    noResultLayout.findViewById(R.id.llNotResult_init).setVisibility(View.VISIBLE);
                    noResultLayout.findViewById(R.id.llNotResult_search).setVisibility(View.GONE);
                }
            }
            // Removes any retry listener left over from an earlier failure.
            targetView.findViewById(R.id.error_content).setOnClickListener(null);
        } else {
            //重置进度
            if (viewPageIndex == 0) {
                SmoothProgressArc smoothProgressArc = (SmoothProgressArc) loadingView.findViewById(R.id.cloud_data_progress);
                smoothProgressArc.setProgress(0, false);
            }
            targetView.findViewById(R.id.list).setVisibility(View.GONE);
            targetView.findViewById(R.id.llNotResult).setVisibility(View.GONE);
            targetView.findViewById(R.id.error).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            targetView.findViewById(R.id.error_content).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    //点击事件,重新刷新
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                        APP.showToast(R.string.share_note_network_disconnect_tips);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    targetView.findViewById(R.id.error).setVisibility(View.GONE);
                    // Page 0 retries with its arc set to a new random 95 to 99 percent and reports
                    // a load event; other pages use the spinner. The reload calls
                    // loadSecondPage(false) or loadFirstPage depending on which page root this is,
                    // and the listener then removes itself.
                    if (viewPageIndex == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        SmoothProgressArc smoothProgressArc = (SmoothProgressArc) loadingView.findViewById(R.id.cloud_data_progress);
                        smoothProgressArc.setProgress(randomProgress());
                        EventMapData data = new EventMapData();
                        data.page_type = "my_book";
                        data.page_name = "我的书籍";
                        data.page_key = "";
                        data.cli_res_type = "load";
                        ArrayMap<String, String> ext = new ArrayMap<>();
                        ext.put("status", "unload");
                        data.ext = ext;
                        Util.clickEvent(data);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.startProgressAnim();
                    }
                    if (targetView == secondPage) {
                        mPresenter.loadSecondPage(false);
                    } else if (targetView == firstPage) {
                        mPresenter.loadFirstPage();
                    }
                    targetView.findViewById(R.id.error_content).setOnClickListener(null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public void scrollToTop(int index) {
        // Only indices 0 and 1 are handled, and each one is skipped while its list is still null.
        if (index != 0) {
            if (index == 1) {
                if (secondList != null) {
                    secondList.setSelection(0);
                }
            }
        } else {
            if (firstList != null) {
                firstList.setSelection(0);
            }
        }
    }

    public void showLoading(int index) {
        // Index 1 targets the second page; any other index targets the first. The spinner
        // animation starts only if the spinner was not already visible, so repeated calls do not
        // restart it. All other state views, including the arc, are hidden.
        View targetView = firstPage;
        if (index != 0 && index == 1) {
            targetView = secondPage;
        }
        if (targetView == null) {
            return;
        }
        MaterialProgressBar progressBar = (MaterialProgressBar) targetView.findViewById(R.id.loading_progressBar);
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgressAnim();
        }
        targetView.findViewById(R.id.error).setVisibility(View.GONE);
        targetView.findViewById(R.id.list).setVisibility(View.GONE);
        targetView.findViewById(R.id.llNotResult).setVisibility(View.GONE);
        targetView.findViewById(R.id.cloud_data_loading).setVisibility(View.GONE);
    }

    /**
     * 加载第二页数据
     *
     * @param items
     * @param isSuccess
     * @param page
     */
    public void onSecondPageLoaded(List<CloudItem> items, boolean isSuccess, boolean isEmpty, int page) {
        // Results whose page differs from firstPageIndex are dropped. A null or empty list counts
        // as empty. Data reaches the adapter only on success with at least one item, so an empty
        // result leaves the old rows hidden behind the empty view.
        if (page != firstPageIndex) {
            return;
        }
        boolean b = items == null;
        showLoadResult(1, secondPage, isSuccess, b || items.size() == 0);
        if (isSuccess) {
            if (items != null && items.size() > 0) {
                secondListAdapter.setData(items);
            }
        }
    }

    /**
     * 加载第一页数据
     *
     * @param items
     * @param isSuccess
     * @param page
     */
    public void onFirstPageLoaded(Cursor cursor, final List items, final boolean isSuccess, int page) {
        // Results whose page differs from secondPageIndex are dropped.
        if (page != secondPageIndex) {
            return;
        }
        final boolean b = items == null || items.size() == 0;
        if (isSuccess) {
            View first = firstPage.findViewById(R.id.cloud_data_loading);
            final SmoothProgressArc smoothProgressArc = (SmoothProgressArc) first.findViewById(R.id.cloud_data_progress);

            // If the arc is hidden or already full, the result is shown at once. Otherwise the arc
            // is driven to 1, and the result waits until the listener sees the progress reach 1,
            // so the arc visibly completes before the list appears. The listener removes itself,
            // so the result is applied once.
            if (first.getVisibility() != View.VISIBLE || smoothProgressArc.getProgress() >= 1f) {
                showLoadResult(0, firstPage, isSuccess, b);
                firstListAdapter.setData(items);
                if (!b) {
                    showLongClickGuide();
                }
            } else {
                smoothProgressArc.setProgressChangeListener(new SmoothProgressArc.OnProgressChangeListener() {
                    @Override
                    public void onProgressChange(float progress) {
                        LOG.e("onProgressChange smoothProgress:" + progress);
                        if (progress >= 1f) {
                            smoothProgressArc.setProgressChangeListener(null);
                            showLoadResult(0, firstPage, isSuccess, b);
                            firstListAdapter.setData(items);
                            if (!b) {
                                showLongClickGuide(); //展示guide页
                            }
                        }
                    }
                });
                smoothProgressArc.setProgress(1f);
            }

        } else {
            // On failure the arc is not completed; showLoadResult resets it to zero instead.
            showLoadResult(0, firstPage, isSuccess, b);
        }
    }

    public void showReserve(CloudReserveBean cloudReserveBean, boolean isSuccess) {

    }

    public void onReserveLoaded(final CloudReserveBean cloudReserveBean, final boolean isSuccess, final int page) {
        // Drops results for any page other than reservePageIndex and passes the rest to
        // showReserve.
        if (page != reservePageIndex) {
            return;
        }
        showReserve(cloudReserveBean, isSuccess);
    }

    private void showLongClickGuide() {
        // Shows a long-press hint over page 0, and only when the list has data. The preference
        // flag guideNew14 is set before anything is drawn, so the hint appears once even if it is
        // dismissed early.
        if (getCurrentPage() == 0) {
            if (!SPHelperTemp.getInstance().getBoolean("guideNew14", false)) {
                SPHelperTemp.getInstance().setBoolean("guideNew14", true);
                final RelativeLayout rl = new RelativeLayout(getActivity());
                int h = getActivity().getResources().getDimensionPixelSize(R.dimen.cloud_item_book_height);
                // Two tinted bands leave the first row uncovered. The top band covers the header
                // plus the pager margin, and the bottom band starts one item height lower.
                // Example: a 150 header and a 30 margin give 180, and with a 300 item height the
                // bottom band starts at 480.
                int firstHeight = headerView.getHeight() + getActivity().getResources().getDimensionPixelSize(R.dimen.cloud_view_page_margin_top);
                //first rect
                View firstView = new View(getActivity());
                firstView.setBackgroundColor(0x99000000);
                RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, firstHeight);
                rl.addView(firstView, firstParams);
                //two rect
                View twoView = new View(getActivity());
                twoView.setBackgroundColor(0x99000000);
                RelativeLayout.LayoutParams twoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl.addView(twoView, twoParams);
                twoParams.topMargin = firstHeight + h;
                ImageView guideText = new ImageView(getActivity());
                guideText.setId(R.id.guide_text);
                guideText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                guideText.setImageResource(R.drawable.cloud_long_click);
                RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 96));
                // Centres the hint image on the top edge of the bottom band. Example: a 96dp image
                // at 288 px puts its top at 480 - 144 = 336.
                guideParams.topMargin = twoParams.topMargin - guideParams.height / 2;
                guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl.addView(guideText, guideParams);

                TextView guideText2 = new TextView(getActivity());
                guideText2.setTextSize(16);
                guideText2.setGravity(Gravity.CENTER);
                guideText2.setTextColor(getResources().getColor(R.color.color_fffcfcfc));
                guideText2.setText(getActivity().getString(R.string.cloud_guide_long_click));
                RelativeLayout.LayoutParams guideParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                guideParams2.addRule(RelativeLayout.BELOW, guideText.getId());
                guideParams2.topMargin = Util.dipToPixel2(getActivity(), 16);
                rl.addView(guideText2, guideParams2);

                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(rl, rlParams);
                // A tap anywhere on the overlay removes it from the root layout.
                rl.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        rootLayout.removeView(rl);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }
    }

    private void updateEditLayout() {
        // Refreshes both edit bars from the copied counts, and does nothing when no bottom bar
        // exists. Add-to-shelf is enabled only when some selected book is off the shelf: 3
        // selected with 1 shelved enables it, while 3 selected with 3 shelved disables it. With
        // nothing selected, both actions are disabled.
        if (bottomEditLayout != null) {
            if (selectedCount == 0) {
                bottomEditLayout.setDeleteCount(APP.getString(R.string.high_line_delete));
                bottomEditLayout.getAddShelfView().setEnabled(false);
                bottomEditLayout.getDeleteView().setEnabled(false);
            } else {
                bottomEditLayout.setDeleteCount(String.format(APP.getString(R.string.mgr_del_count), selectedCount));
                bottomEditLayout.getAddShelfView().setEnabled(selectedCount > inShelfCount);
                bottomEditLayout.getDeleteView().setEnabled(true);
            }
            boolean isAll = false;
            {
                CloudBaseAdapter adapter = getCurrentAdapter();
                int size = adapter == null ? 0 : adapter.getCount();
                // The select text changes to cancel once every row is selected, for example 5 of
                // 5. An empty adapter shows the plain title and select-all.
                if (size > 0) {
                    isAll = (selectedCount == size);
                    topEditLayout.setSelectedNumText(selectedCount > 0 ? String.format(APP.getString(R.string.cloud_list_edit_manager_num), selectedCount) : APP.getString(R.string.cloud_list_edit_manager));
                    if (isAll) {
                        topEditLayout.setSelectText(APP.getString(R.string.public_cancel_select_all));
                    } else {
                        topEditLayout.setSelectText(APP.getString(R.string.public_select_all));
                    }
                } else {
                    topEditLayout.setSelectedNumText(APP.getString(R.string.cloud_list_edit_manager));
                    topEditLayout.setSelectText(APP.getString(R.string.public_select_all));
                }
            }
        }
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onNavigationClick(View v) {
        //先检测退出搜索状态再退出页面
        if (searchLayout != null && searchLayout.isShown()) {
            hideSearchLayout();
        } else {
            super.onNavigationClick(v);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the keyboard before teardown so it does not stay on screen after the fragment is
        // destroyed.
        hideSoftInput();
        super.onDestroy();
    }

    private float randomProgress() {
        // Returns 0.95 to 0.99: nextInt(5) gives 0 to 4, so a draw of 2 yields 97/100 = 0.97.
        // Staying below 1 leaves the final step for onFirstPageLoaded.
        return (95 + new Random().nextInt(5)) / 100.0f;
    }

    @Override
    public void onResume() {
        //重置图书打开逻辑标记
        allowItemClick = true;
        super.onResume();
        // A book opened under the unpurchased filter is refreshed through the presenter once on
        // return, and then forgotten.
        if (null != pendingBook) {
            mPresenter.refreshBook(pendingBook);
            pendingBook = null;
        }
    }

    public CloudBaseAdapter getCurrentAdapter() {
        // Position 1 returns the search adapter; position 0 and any other position return the
        // shelf adapter.
        int index = getCurrentPage();
        if (index == 0) {
            return firstListAdapter;
        } else if (index == 1) {
            return secondListAdapter;
        } else {
            return firstListAdapter;
        }
    }

    public View getCurrentPageView() {
        int index = getCurrentPage();
        if (index == 0) {
            return firstPage;
        } else if (index == 1) {
            return secondPage;
        } else {
            return firstPage;
        }
    }

    public ListView getCurrentListView() {
        int index = getCurrentPage();
        if (index == 0) {
            return firstList;
        } else if (index == 1) {
            return secondList;
        } else {
            return firstList;
        }
    }

    /**
     * 页面主题切换
     */
    @Override
    public void onThemeChanged(boolean isNightTheme) {
        super.onThemeChanged(isNightTheme);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Repeat taps that Util.inQuickClick flags are consumed without effect; otherwise the
        // search box opens. Every other menu item goes to the base class.
        if (id == R.id.menu_cloud_search_id) {
            // 点击书架搜索
            if (Util.inQuickClick()) {
                return true;
            }
            BEvent.event("cldshelf_search");
            showSearchLayout();
        } else {
            return super.onToolMenuItemClick(item);
        }
        return true;
    }

    @Override
    public boolean onBackPress() {
        // Back is consumed in priority order: while the open-book view is shown, then to leave
        // edit mode, then to close search. The base class handles it only when none of these
        // apply.
        if (openBookView != null && openBookView.isShown()) {
            return true;
        }
        if (getCurrentAdapter().isEditMode) {
            exitEditMode(getCurrentAdapter());
            return true;
        }
        if (searchLayout != null && searchLayout.isShown()) {
            //此处需要拦截返回事件
            hideSearchLayout();
            return true;
        }
        return super.onBackPress();
    }

    /**
     * 当前页对应的过滤条件
     */
    public int getCurrentFilter() {
        // Maps pager position to a filter code: 0 gives 3, 1 or 3 gives 2, and any other position
        // gives 0. updateDownloadStatus compares the result with purchaseFilter.
        if (viewPager.getCurrentItem() == 0) {
            return 3;
        } else if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 3) {
            return 2;
        }
        return 0;
    }

    private void showSearchLayout() {
        // Before its first layout the edit has width 0, so the pivot falls back to the screen
        // width minus 106dp. With the pivot at the right edge, the box grows leftward over 300 ms
        // while the layout and the search button fade in.
        searchLayout.setVisibility(View.VISIBLE);
        int width = searchEdit.getWidth();
        if (width <= 0) {
            width = DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0, 1);
        searchEdit.setPivotX(width);
        searchEdit.setPivotY(0);
        animator.setDuration(animDuration+100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(searchLayout, "alpha", 0, 1);
        alpha.setDuration(animDuration+100);
        alpha.start();

        searchTextView.setVisibility(View.GONE);
        searchTextView.setVisibility(View.VISIBLE);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(searchTextView, "alpha", 0, 1);
        alpha2.setDuration(animDuration+100);
        alpha2.start();

        // The search icon is hidden now and again after 200 ms. The keyboard opens after 300 ms,
        // once the growth animation has finished.
        searchMenuView.setVisibility(View.INVISIBLE);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchMenuView.setVisibility(View.INVISIBLE);
            }
        }, animDuration);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, (animDuration+100));

        //日志上报
        Map<String, String> data = new ArrayMap<>();
        data.put("page_type", "my_book");
        data.put("page_name", "我的书籍");
        data.put("page_key", "");
        data.put("cli_res_type", "search");
        BEvent.clickEvent(data, true, null);
    }
    private void reportFilterSelected() {
        // Reports the option just chosen, labelled from the current page's filter field. A pager
        // position with no case, or an unknown code, reports an empty label.
        Map<String, String> data  = new ArrayMap<>();
        data.put("page_type", "my_book");
        data.put("page_name", "我的书籍");
        data.put("page_key", "");
        data.put("cli_res_type", "select_item");
        String subTab = "";
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (purchaseFilter == 0) {
                    subTab = "全部";
                } else if(purchaseFilter == 1) {
                    subTab = "已购买";
                } else if(purchaseFilter == 2) {
                    subTab = "未购买";
                } else if(purchaseFilter == 3) {
                    subTab = "非书架";
                }
                break;
            case 1:
                if (sortType == 0) {
                    subTab = "按时间排序";
                } else if (sortType == 1) {
                    subTab = "按名称排序";
                } else if (sortType == 2) {
                    subTab = "非书架";
                }
                break;
            case 2:
                if (shelfFilter == 0) {
                    subTab = "全部";
                } else if (shelfFilter == 1) {
                    subTab = "已上架";
                } else if (shelfFilter == 2) {
                    subTab = "未上架";
                }
                break;
            default:
                break;
        }
        data.put("cli_res_name", subTab);
        data.put("cli_res_id", "");
        data.put("cli_res_pos", "");
        data.put("block_type", "tab");
        data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
        data.put("block_id", "");
        data.put("block_pos", String.valueOf(getCurrentPage()+1));
        BEvent.clickEvent(data, true, null);
    }

    public int getCurrentPage() {
        return (viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onMenuOpened() {
        // Works as a toggle: calling it while the popup is showing dismisses the popup and
        // returns.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            return true;
        }
        //筛选菜单--右上角小窗口
        CloudFilterMenu filterMenu = null;
        // Each page's menu is created once and cached. Its listener writes the matching field,
        // asks the presenter to refilter the current page, closes the popup and reports the
        // choice. Later opens only resync the highlighted item. Pages 1 and 2 have no fourth item,
        // so that callback does nothing there.
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (purchaseMenu == null) {
                    purchaseMenu = new CloudFilterMenu(getActivity(), purchaseFilter);
                    purchaseMenu.setItems(new String[]{"全部", "已购买", "未购买", "非书架"});
                    purchaseMenu.setOnItemClickListener(new CloudFilterMenu.OnItemClickListener() {
                        @Override
                        public void onFourthItemClick() {
                            purchaseFilter = notOnShelfFilter;
                            mPresenter.filter(viewPager.getCurrentItem(), purchaseFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                        @Override
                        public void onSecondItemClick() {
                            purchaseFilter = purchasedFilter;
                            mPresenter.filter(viewPager.getCurrentItem(), purchaseFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                        @Override
                        public void onFirstItemClick() {
                            purchaseFilter = purchaseAllFilter;
                            mPresenter.filter(viewPager.getCurrentItem(), purchaseFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                        @Override
                        public void onThirdItemClick() {
                            purchaseFilter = unpurchasedFilter;
                            mPresenter.filter(viewPager.getCurrentItem(), purchaseFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                    });
                }
                purchaseMenu.setSelected(purchaseFilter);
                filterMenu = purchaseMenu;
                break;
            case 1:
                if (sortMenu == null) {
                    sortMenu = new CloudFilterMenu(getActivity(), sortType);
                    sortMenu.setItems(new String[]{"按时间排序", "按书名排序", "非书架"});
                    sortMenu.setOnItemClickListener(new CloudFilterMenu.OnItemClickListener() {
                        @Override
                        public void onFourthItemClick() {}
                        @Override
                        public void onSecondItemClick() {
                            sortType = sortByName;
                            mPresenter.filter(viewPager.getCurrentItem(), sortType);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                        @Override
                        public void onFirstItemClick() {
                            sortType = sortByTime;
                            mPresenter.filter(viewPager.getCurrentItem(), sortType);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                        @Override
                        public void onThirdItemClick() {
                            sortType = sortNotOnShelf;
                            mPresenter.filter(viewPager.getCurrentItem(), sortType);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                    });
                }
                sortMenu.setSelected(sortType);
                filterMenu = sortMenu;
                break;
            case 2:
                if (shelfStatusMenu == null) {
                    shelfStatusMenu = new CloudFilterMenu(getActivity(), shelfFilter);
                    shelfStatusMenu.setItems(new String[]{"全部", "已上架", "未上架"});
                    shelfStatusMenu.setOnItemClickListener(new CloudFilterMenu.OnItemClickListener() {
                        @Override
                        public void onFourthItemClick() {}
                        @Override
                        public void onSecondItemClick() {
                            shelfFilter = shelfOn;
                            mPresenter.filter(viewPager.getCurrentItem(), shelfFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                        @Override
                        public void onFirstItemClick() {
                            shelfFilter = shelfAll;
                            mPresenter.filter(viewPager.getCurrentItem(), shelfFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }

                        @Override
                        public void onThirdItemClick() {
                            shelfFilter = shelfOff;
                            mPresenter.filter(viewPager.getCurrentItem(), shelfFilter);
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }
                            reportFilterSelected();
                        }
                    });
                }
                shelfStatusMenu.setSelected(shelfFilter);
                filterMenu = shelfStatusMenu;
                break;
            default:
                filterMenu = null;
                break;
        }
        // A pager position without a menu leaves the call unhandled.
        if (filterMenu == null) {
            return false;
        }
        // The popup is anchored top-right, 140dp wide, offset by 3dp and 6dp, with no background
        // dimming. Releasing the menu key closes it.
        popupDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.search_Dialog)
                .setWindowFormat(android.graphics.PixelFormat.TRANSLUCENT)
                .setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(Gravity.TOP | Gravity.RIGHT).setRootView(filterMenu.getView())
                .setTransparent(true).setDimAmount(0) //背景透明不变暗
                .setOffsetX(Util.dipToPixel2(getActivity(), 3)).setOffsetY(Util.dipToPixel2(getActivity(), 6))
                .setWindowWidth(Util.dipToPixel(getContext(), 140))
                .setOnZYKeyCallbackListener(new OnZYKeyListener() {
            @Override
            public boolean onKeyCallback(ZYDialog dialog, int type, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        }).create();

        // Clearing the field on dismiss makes the next call build a fresh dialog around the cached
        // menu view.
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupDialog = null;
            }
        });

        if (!popupDialog.isShowing())
            popupDialog.show();

        //埋点上报
        Map<String, String> data = new ArrayMap<>();
        data.put("page_type", "my_book");
        data.put("page_name", "我的书籍");
        data.put("page_key", "");
        data.put("cli_res_type", "select");
        data.put("block_type", "tab");
        data.put("block_name", pagerAdapter.getPageTitle(getCurrentPage()).toString());
        data.put("block_id", "");
        data.put("block_pos", String.valueOf(getCurrentPage()+1));
        BEvent.clickEvent(data, true, null);

        return true;
    }

    public int getSortType() {
        return sortType;
    }

    public int getPurchaseFilter() {
        return purchaseFilter;
    }

    public int getSubFilter() {
        return subFilter;
    }

    public int getShelfFilter() {
        return shelfFilter;
    }

    private void endOpenBookAnim() {
        // Does nothing if no animated open has ever happened. Otherwise the close animation runs
        // back toward touchPoint at the shelf cover size minus the same offsets used when opening,
        // and the view's cache is cleared when it ends.
        if (openBookView == null) {
            return;
        }
        openBookView.setFirstPoint(touchPoint);
        openBookView.endAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                if (openBookView != null) {
                    openBookView.clearCache();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }, null, BookImageView.coverWidth - pixelOffset * 2, BookImageView.coverHeight - pixelOffset * 3, null);
    }

    /**
     * 加入书架结果回调
     */
    public interface BookshelfCallback {
        /**
         * Receives add-to-shelf results; bookshelfCallback acts only on codes 1 and 2.
         */
        void onBookshelfResult(int code);
    }

    public boolean isSearchShown() {
        // Checks visibility only, so it still returns true during the hide fade, until the layout
        // is set GONE at 300 ms.
        return searchLayout.getVisibility() == View.VISIBLE;
    }
}
