/*
 * Runs an in-book text search panel: the user types keywords, and a list shows the matches that an
 * ISearcher finds and keeps in a shared SearchResultData. The keyboard search action and the
 * search button go through startSearch into searchStartListener. That listener uses ID 1 for a new
 * search, 2 to continue past the last result and 3 to continue before the first, and scrolling to
 * either end of the list sends 2 or 3. The public methods onSearchStart, onSearchChange,
 * onSearchOK and onSearchEnd update the searchInProgress flag, the adapter, the footer row and the
 * start/end flags. build must run before the other view methods, because it inflates the views
 * they use.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.ISearcher;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.SearchListView;
import com.torbedor.iReader.read.Search.SearchResultData;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.OnSearchStartListener;
import com.torbedor.iReader.ui.extension.view.SearchTextView;

/**
 * 内容搜索
 */
public class WindowReadSearch extends AbsWindow {

    /**
     * Only the two-argument constructor sets searcher and searchResultData; the AttributeSet
     * constructors leave both null, which is why the accessor helpers below test searchResultData
     * for null.
     */
    private ISearcher searcher;
    private SearchResultData searchResultData;

    private ZYToolbar toolbar;
    private EditText searchEditText;
    private View searchButton;
    private ImageView clearButton;
    private TextView initPrompt;
    private TextView noResultPrompt;
    private View noResultLayout;
    private View footerView;
    private SearchListView resultListView;
    public SearchBaseAdapter mSearchBaseAdapter;
    /**
     * Set true when a search is requested (cases 1–3 or onSearchStart) and cleared by onSearchOK
     * and onSearchEnd, so a scroll does not ask for another page while one is pending.
     */
    private boolean searchInProgress;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any drag or fling hides the soft keyboard, so results can be read without the
            // keyboard covering them.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                hideInput();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View topChild = resultListView.getChildAt(0);
            // Continue forward only when the last row is visible, the end has not been reached,
            // the searcher is idle, no request is pending and the list has rows. Example: first 10
            // + visible 5 == total 15 means the bottom is shown. totalItemCount counts the footer,
            // so with an empty adapter getItem(-1) returns null and nothing starts.
            if (firstVisibleItem + visibleItemCount == totalItemCount && !isSearchEnd() && !searcher.isSearching()
                    && !searchInProgress && 0 != totalItemCount) { // 下翻
                // 滑到底部自动继续搜索
                resultListView.setSelection(resultListView.getLastVisiblePosition());
                Object object = mSearchBaseAdapter.getItem(mSearchBaseAdapter.getCount() - 1);
                if (searchStartListener != null) {
                    if (object != null) {
                        searchStartListener.onStartSearch(2, object);
                    }
                }
            } else if (firstVisibleItem == 0 && null != topChild && topChild.getTop() == getPaddingTop()
                    && !isSearchFirst() && !searchInProgress) { // 上翻
                Object object = mSearchBaseAdapter.getItem(0);
                resultListView.setTopItem(object);
                if (searchStartListener != null) {
                    if (object != null) {
                        searchStartListener.onStartSearch(3, object);
                    }
                }
            }

        }
    };
    /**
     * Both load callbacks are empty; paging is driven by the scroll listener instead.
     */
    private SearchListView.OnLoadListener loadListener = new SearchListView.OnLoadListener() {

        @Override
        public void onLoadForward() {

        }

        @Override
        public void onLoadBack() {

        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // IME_ACTION_SEARCH comes from the soft keyboard's search key; IME_NULL with
            // KEYCODE_ENTER covers a plain Enter key. Returning true consumes every editor action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch();
            } else if (actionId == EditorInfo.IME_NULL) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    startSearch();
                }
            }
            return true;
        }
    };
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only the clear button acts; clicks on the edit text are only tracked. Emptying the
            // text fires searchTextWatcher, which hides the clear button again.
            if (clearButton == v) {
                searchEditText.setText("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private OnSearchStartListener searchStartListener = new OnSearchStartListener() {

        @Override
        public void onStartSearch(int searchID, Object obj) {
            switch (searchID) {
                case 1:
                    // A blank keyword shows a toast and returns before anything is reset, so the
                    // previous results stay on screen.
                    TaskMgr.getInstance().addFeatureTask(8);

                    String keywords = (String) obj;
                    if (TextUtils.isEmpty(keywords) || keywords.trim().equals("")) {
                        APP.showToast(R.string.search_keywords_no_null);
                        return;
                    }

                    // Order matters: show the list and footer, reset the searcher, refresh the
                    // adapter against the emptied data, then search forward from the current
                    // reading position.
                    onStartInit();
                    searcher.reset();
                    onSearchChange();
                    BEvent.event("content_search", keywords);
                    searcher.searchFromCurrentPosition(keywords, true);
                    searchInProgress = true;
                    break;
                case 2:
                    // Forward continuation starts at the end position of the last shown item; a
                    // null item starts nothing and leaves searchInProgress unchanged.
                    SearchItem next = (SearchItem) obj;
                    if (next != null) {
                        BEvent.event("SR_down_slide");
                        searcher.searchMore(next.mSearchPositionE, true);
                        searchInProgress = true;
                    }
                    break;
                case 3:
                    // Backward continuation starts at the start position of the first shown item
                    // and passes false for the backward direction.
                    SearchItem back = (SearchItem) obj;
                    if (back != null) {
                        BEvent.event("SR_up_slide");
                        searcher.searchMore(back.mSearchPositionS, false);
                        searchInProgress = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the field holds text.
            int length = s.length();
            updateClearButton(length > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    /**
     * 删除尾，并调整选中
     */
    private void removeFooterAndScrollToEnd() {
        // Acts only when onSearchEnd set needSetSearchEnd while filling a short result list. The
        // flag is cleared only if a footer was actually removed. The selection is posted so it
        // runs after the list lays out without the footer; with 12 results it selects row 11.
        if (searchResultData.isNeedSetSearchEnd()) {
            // 删除 footer
            if (resultListView.getFooterViewsCount() > 0) {
                resultListView.removeFooterView(footerView);
                searchResultData.setNeedSetSearchEnd(false);
                // 这样必须是主线程中
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resultListView.setSelection(searchResultData.getSize() - 1);
                    }
                });
            }

        }
    }

    /**
     * The only constructor that wires the searcher; searchResultData is the searcher's own object,
     * so results it adds appear in the adapter on the next refresh.
     */
    public WindowReadSearch(Context context, ISearcher searcher) {
        super(context);
        this.searcher = searcher;
        mSearchBaseAdapter = new SearchBaseAdapter();
        searchResultData = this.searcher.getSearchResultData();
    }

    public WindowReadSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchBaseAdapter = new SearchBaseAdapter();
    }

    public WindowReadSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSearchBaseAdapter = new SearchBaseAdapter();
    }

    /**
     * Changes visibility only when it differs; VISIBLE also needs non-empty text. Any other value,
     * such as GONE, is ignored.
     */
    private void updateClearButton(int visible) {
        switch (visible) {
            case View.INVISIBLE:
                if (clearButton.getVisibility() != View.INVISIBLE)
                    clearButton.setVisibility(View.INVISIBLE);
                break;
            case View.VISIBLE:
                if (clearButton.getVisibility() != View.VISIBLE && !searchEditText.getText().toString().equals(""))
                    clearButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * These wrappers tolerate a null searchResultData: getters return null or false and setters do
     * nothing, so the scroll listener treats a missing data object as being at neither end.
     */
    private String getKeywords() {
        if (searchResultData == null)
            return null;
        return searchResultData.getKeywords();
    }

    private boolean isSearchFirst() {
        if (searchResultData == null)
            return false;
        return searchResultData.isSearchFirst();
    }

    private void setSearchFirst(boolean b) {
        if (searchResultData == null)
            return;
        searchResultData.setSearchFirst(b);
    }

    private boolean isSearchEnd() {
        if (searchResultData == null)
            return false;
        return searchResultData.isSearchEnd();
    }

    private void setSearchEnd(boolean b) {
        if (searchResultData == null)
            return;
        searchResultData.setSearchEnd(b);
    }

    private void setKeywords(String s) {
        if (searchResultData == null)
            return;
        searchResultData.setKeyWords(s);
    }

    /**
     * Only non-blank text is stored as keywords, untrimmed (for example "  cat " is kept as is).
     * Blank text becomes "" so that case 1 shows the empty-keyword toast.
     */
    private void startSearch() {
        hideInput();
        String key = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(key.trim())) {
            setKeywords(key);
        } else {
            key = "";
        }
        if (searchStartListener != null)
            searchStartListener.onStartSearch(1, key);
    }

    /**
     * Returns true for any coordinates, so every bounds check against this window passes.
     */
    @Override
    protected boolean contains(float x, float y) {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public void build(int showSoftInputMode) {
        // The layout is inflated into this window before initToolbar, which looks up the toolbar
        // and search bar inside it. The list stays hidden until results or a restored record
        // exist.
        super.build(showSoftInputMode);
        enableAnimation();

        ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.pop_read_search_list, this);
        layout.setBackgroundColor(getResources().getColor(R.color.color_common_window_background));
        initToolbar();
        resultListView = layout.findViewById(R.id.reading__search_text_view__result);
        // The footer is inflated without a parent so it can be added to and removed from the list
        // as a footer row.
        footerView = mInflater.inflate(R.layout.pop_read_search_list_footer, null);
        resultListView.setVisibility(View.INVISIBLE);
        resultListView.setOnScrollListener(scrollListener);
        resultListView.setOnLoadListener(loadListener);
        initPrompt = layout.findViewById(R.id.tv_init_prompt);
        noResultLayout = layout.findViewById(R.id.llNotResult);
        noResultPrompt = noResultLayout.findViewById(R.id.tv_prompt);


        // In landscape on devices with screen insets, the list takes left and right padding from
        // inset entries 0 and 2.
        if (DeviceFlags.hasScreenInsets && !mIsScreenPortrait) {
            resultListView.setPadding(DeviceFlags.getScreenInsets()[0], 0, DeviceFlags.getScreenInsets()[2], 0);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_layout_id);
        toolbar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        toolbar.setCoverEnabled(true);
        toolbar.setCoverColor(ThemeManager.getInstance().getColor(R.color.theme_statusbar_cover_color));
        // The toolbar is immersive on inset devices in portrait when the reading config hides the
        // system bar, or in the top pane of multi-window mode.
        if ((DeviceFlags.hasScreenInsets && mIsScreenPortrait && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) ||
                (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)) {
            toolbar.setImmersive(true);
        } else {
            toolbar.setImmersive(false);
        }
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                close();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addThemeView(toolbar);


        View searchLayout = findViewById(R.id.search_layout);

        // 去除渐变背景
        if (!ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)) {
            searchLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        } else {
            searchLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        searchLayout.setVisibility(View.VISIBLE);
        FrameLayout etBg = searchLayout.findViewById(R.id.search_title_edit_background);
        etBg.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.booklibrary_search_input_view_background));
        searchEditText = searchLayout.findViewById(R.id.search_edit_id);
        // Any Throwable from setting the cursor color is only printed, so build goes on with the
        // default cursor.
        try {
            Util.setCursorColor(searchEditText, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnClickListener(clickListener);
        searchEditText.setOnEditorActionListener(editorActionListener);
        clearButton = searchLayout.findViewById(R.id.search_clear_btn);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(clickListener);
        searchButton = searchLayout.findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                startSearch();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The keyboard is requested 800 ms later through a runnable posted on the edit text, not
        // during build.
        searchEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                UiUtil.requestVirtualKeyboard(getContext(), searchEditText);
            }
        }, 800);
    }

    /**
     * Focus is cleared only when the field is visible and focused; the keyboard is hidden in every
     * case.
     */
    public void hideInput() {
        UiUtil.hideVirtualKeyboard(getContext(), searchEditText);
        if (searchEditText.getVisibility() == View.VISIBLE && searchEditText.isFocused()) {
            searchEditText.clearFocus();
        }
    }

    /**
     * Restores an earlier search: the keyword is put back only if the data has keywords and at
     * least one result, and keyIndex is the saved list position.
     */
    public void loadSearchRecord() {
        int keyIndex = 0;
        String oldKeyword = "";
        if (searchResultData != null) {
            keyIndex = searchResultData.getPosition();
            if (searchResultData.getKeywords() != null && searchResultData.getSize() != 0) {
                oldKeyword = searchResultData.getKeywords();
            }
        }
        // 设置搜索关键词和光标
        searchEditText.setText(oldKeyword);

        // An unfinished search gets the footer, added once, before setAdapter, which older
        // ListView versions require.
        if (!isSearchEnd()) { //未搜索尽
            if (resultListView.getFooterViewsCount() == 0) {
                resultListView.addFooterView(footerView, null, true);
            }

        }
        resultListView.setAdapter(mSearchBaseAdapter);
        resultListView.requestFocus();
        // Putting the cursor after the restored keyword; setText above already showed the clear
        // button through the watcher.
        if (!TextUtils.isEmpty(oldKeyword)) {
            searchEditText.setSelection(oldKeyword.length());
        }

        // The list is revealed and scrolled to the saved position only if there are results and it
        // is still hidden.
        if (mSearchBaseAdapter.getCount() > 0 && resultListView.getVisibility() == View.INVISIBLE) {
            initPrompt.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.INVISIBLE);
            resultListView.setVisibility(View.VISIBLE);
            resultListView.setSelection(keyIndex);
        }
    }

    @Override
    public void onCloseAnimation() {
        // Only the exit animation gets mAnimationListener; the enter animation runs without a
        // listener.
        Animation animExit = AnimationUtils.loadAnimation(getContext(),
                R.anim.options_panel_exit);
        animExit.setAnimationListener(mAnimationListener);
        startAnimation(animExit);
    }

    @Override
    public void onEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.options_panel_enter);
        startAnimation(animation);
    }

    @Override
    public void onMultiWindowModeChanged(boolean mode) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom) {
            params.height = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height) + Util.getStatusBarHeight();
            toolbar.setPadding(0, Util.getStatusBarHeight(), 0, 0);
        } else {
            params.height = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
            toolbar.setPadding(0, 0, 0, 0);
        }
        toolbar.setLayoutParams(params);
        toolbar.invalidate();
        // The list's bottom padding is 0 when the mode argument is true and the window is not the
        // bottom pane; otherwise it equals the navigation bar height.
        if (mode && !APP.isInMultiWindowBottom)
            resultListView.setPadding(resultListView.getPaddingLeft(), resultListView.getPaddingTop(), resultListView.getPaddingRight(), 0);
        else
            resultListView.setPadding(resultListView.getPaddingLeft(), resultListView.getPaddingTop(), resultListView.getPaddingRight(), DeviceInfor
                    .getNavigationBarHeight(APP.getCurrActivity()));
    }

    /**
     * 开始初始化搜索
     *
     */
    public void onStartInit() {
        // Prepares for a new search: hides both prompts, creates the adapter if missing and adds
        // the footer only when none exists, so repeated searches never stack footers.
        if (View.VISIBLE == initPrompt.getVisibility()) {
            initPrompt.setVisibility(View.GONE);
        }
        if (View.VISIBLE == noResultLayout.getVisibility()) {
            noResultLayout.setVisibility(View.INVISIBLE);
        }
        if (mSearchBaseAdapter == null) {
            mSearchBaseAdapter = new SearchBaseAdapter();
        }
        if (resultListView.getFooterViewsCount() == 0) {
            resultListView.addFooterView(footerView, null, true);
        }
        resultListView.setAdapter(mSearchBaseAdapter);
        resultListView.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the adapter from the shared data. When getSearchFlag() is 2, the flag that
     * onSearchEnd treats as reaching the start, it re-selects the remembered top item. Example:
     * top item at 0, 7 earlier results inserted, position becomes 7, so the view does not jump. A
     * negative position is clamped to 0.
     */
    public synchronized void onSearchChange() {
        mSearchBaseAdapter.notifyDataSetChanged();
        // 细化判断来服务于继续向上搜索后继原位
        if (searcher.getSearchFlag() == 2) {

            Object o = resultListView.getTopItem();
            int p = mSearchBaseAdapter.getPositionOfItem(o);
            if (p <= 0) {
                p = 0;
            }
            resultListView.setSelection(p);
        }
    }

    public synchronized void onSearchEnd(final boolean noSearch) {
        // The work is posted to the main looper because it touches views.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                int size = searchResultData.getSize();
                // With flag 1, the start not reached, fewer than 20 results, no backward load done
                // yet and the searcher idle, the list is filled by searching backward. It searches
                // from the first item's start, or from the current position if there are none. It
                // returns early without the end toast, and searchInProgress stays true.
                if (searcher.getSearchFlag() == 1 && !searchResultData.isSearchFirst() && size < 20
                        && !resultListView.isLoadedBack() && !searcher.isSearching()) {
                    // 结果不足时向前继续搜索
                    searchResultData.setNeedSetSearchEnd(true);
                    if (size > 0 && searchResultData.getItem(0) != null) {
                        SearchItem item = searchResultData.getItem(0);
                        String start = item.mSearchPositionS;
                        searcher.searchMore(start, false);
                    } else {
                        searcher.searchFromCurrentPosition(searchResultData.getKeywords(), false);
                    }
                    return;
                }
                String keyword = getKeywords();
                // When noSearch is false and a keyword is set, the list is hidden and the
                // no-result layout shows the formatted keyword.
                if (!noSearch && (!TextUtils.isEmpty(keyword))) {
                    resultListView.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    String prompt = String.format(APP.getString(R.string.search_keywords_null), keyword);
                    noResultPrompt.setText(prompt);
                }

                // Flag 1 drops the footer and marks the end. Flag 2 marks the start and applies
                // any footer removal pending from the backward fill above.
                if (searcher.getSearchFlag() == 1) {
                    // 去除加载更多视图
                    if (resultListView.getFooterViewsCount() > 0) {
                        resultListView.removeFooterView(footerView);
                    }
                    setSearchEnd(true);
                } else if (searcher.getSearchFlag() == 2) {
                    setSearchFirst(true);
                    removeFooterAndScrollToEnd();
                }
                searchInProgress = false;
                APP.showToast(R.string.search_end);

            }
        });
    }

    /**
     * A finished page clears the pending flag and applies any pending footer removal.
     */
    public void onSearchOK() {
        searchInProgress = false;
        removeFooterAndScrollToEnd();
    }

    public void onSearchStart() {
        searchInProgress = true;
    }

    /**
     * Row index of the first visible list row, as reported by the list.
     */
    public int getSelect() {
        return resultListView.getFirstVisiblePosition();
    }

    /**
     * Holds no copy of the results: every call reads searchResultData directly, so
     * notifyDataSetChanged is enough after the searcher adds items.
     */
    public class SearchBaseAdapter extends BaseAdapter {

        int getPositionOfItem(Object object) {
            if (searchResultData == null) {
                return 0;
            }
            return searchResultData.getPositionByItem(object);
        }

        @Override
        public int getCount() {
            if (searchResultData == null) {
                return 0;
            }
            return searchResultData.getSize();
        }

        @Override
        public synchronized Object getItem(int position) {
            if (searchResultData == null) {
                return 0;
            }
            // Out-of-range positions, such as -1 on an empty list or the footer row, return null,
            // and callers treat null as nothing to load.
            if (position >= getCount() || position < 0) {
                return null;
            }
            return searchResultData.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null item returns convertView unchanged. The item's SearchTextView is kept in the
            // row's tag, so recycled rows skip findViewById, and the keywords are highlighted in
            // the summary.
            final SearchItem data = (SearchItem) getItem(position);
            if (data == null) {
                return convertView;
            }
            SearchTextView searchTextView;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pop_read_search_list_item, null);
                searchTextView = convertView.findViewById(R.id.search_content_id);
            } else {
                searchTextView = (SearchTextView) convertView.getTag();
            }
            searchTextView
                    .setSearchKeyWords(data.mSearchSummary, getKeywords());
            convertView.setTag(searchTextView);
            return convertView;
        }
    }

    /**
     * Must be called after build, since the list view exists only from then on.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        resultListView.setOnItemClickListener(listener);
    }

    public void setContentPadding(int height) {
        // Adds height to the current bottom padding each time it is called, so two calls with 50
        // add 100.
        resultListView.setPadding(resultListView.getPaddingLeft(), resultListView.getPaddingTop(), resultListView.getPaddingRight(), resultListView.getPaddingBottom() + height);
    }

}
