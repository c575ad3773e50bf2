package com.torbedor.iReader.read.Search;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the open book's text through the engine, 20 hits at a time, and jumps between hits.
 * The listener hears start, each new batch of hits and the end of a search.
 */
public class Searcher implements ISearcher {
    private static final int PAGE_SIZE = 20;

    public interface OnSearchListener {
        void onSearchStart();

        void onSearchChange();

        /** end: the search reached the end (forward) or the start (backward) of the book; result: hits were found. */
        void onSearchComplete(boolean end, boolean result);
    }

    private final LayoutCore core;
    private final SearchResultData resultData = new SearchResultData();
    private OnSearchListener listener;
    private boolean searching;
    private int searchFlag;
    private int selectPosition = -1;

    public Searcher(LayoutCore core) {
        this.core = core;
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public SearchResultData getSearchResultData() {
        return resultData;
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    @Override
    public void reset() {
        resultData.clear();
        resultData.setSearchFirst(false);
        resultData.setSearchEnd(false);
        selectPosition = -1;
        searchFlag = 0;
    }

    @Override
    public void searchFromCurrentPosition(String keywords, boolean forward) {
        resultData.setKeyWords(keywords);
        search(core.getPosition(), forward);
    }

    @Override
    public void searchMore(String position, boolean forward) {
        search(position, forward);
    }

    @Override
    public int getSearchFlag() {
        return searchFlag;
    }

    private void search(String position, boolean forward) {
        String keywords = resultData.getKeywords();
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        searching = true;
        searchFlag = forward ? FLAG_FORWARD : FLAG_BACKWARD;
        if (listener != null) {
            listener.onSearchStart();
        }
        List<SearchItem> items = new ArrayList<>();
        for (String[] hit : core.searchText(keywords, position, forward, PAGE_SIZE)) {
            items.add(new SearchItem(hit[0], hit[1], hit[2]));
        }
        if (forward) {
            resultData.addAll(items);
            resultData.setSearchEnd(items.size() < PAGE_SIZE);
        } else {
            // backward hits come nearest first: the list keeps book order
            java.util.Collections.reverse(items);
            resultData.addAllFirst(items);
            if (selectPosition >= 0) {
                setSelectPosition(selectPosition + items.size());
            }
            resultData.setSearchFirst(items.size() < PAGE_SIZE);
        }
        searching = false;
        if (listener != null) {
            listener.onSearchChange();
            listener.onSearchComplete(items.size() < PAGE_SIZE, resultData.getSize() > 0);
        }
    }

    /** The hit the user chose in the result list. */
    public void setSelectPosition(int position) {
        selectPosition = position;
        resultData.setPosition(position);
    }

    public String[] getSearchKeywords() {
        String keywords = resultData.getKeywords();
        return keywords == null ? new String[0] : new String[]{keywords};
    }

    /** Jumps to the hit after the selected one. */
    public void gotoNextPage() {
        gotoHit(selectPosition + 1);
    }

    /** Jumps to the hit before the selected one. */
    public void gotoPrevPage() {
        gotoHit(selectPosition - 1);
    }

    private void gotoHit(int index) {
        if (index < 0 || index >= resultData.getSize()) {
            return;
        }
        setSelectPosition(index);
        core.enterSearchHighlight(getSearchKeywords());
        core.onGotoPosition(resultData.getItem(index).mSearchPositionS);
    }

    /** Leaves the search: highlights go; the hits stay for the jump to the chosen one. */
    public void exit() {
        core.exitSearchHighlight();
    }
}
