package com.torbedor.iReader.read.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of the current search, in book order, with the keyword and whether the searches before
 * and after them have reached the start and the end of the book.
 */
public class SearchResultData {

    private final List<SearchItem> items = new ArrayList<SearchItem>();
    private String keywords;
    private boolean searchFirst;
    private boolean searchEnd;
    private boolean needSetSearchEnd;
    /** Row last selected in the result list. */
    private int position;

    public synchronized void clear() {
        items.clear();
        searchFirst = false;
        searchEnd = false;
        needSetSearchEnd = false;
        position = 0;
    }

    /** Hits found after the last one. */
    public synchronized void addAll(List<SearchItem> list) {
        items.addAll(list);
    }

    /** Hits found before the first one, kept in book order. */
    public synchronized void addAllFirst(List<SearchItem> list) {
        items.addAll(0, list);
    }

    public synchronized int getSize() {
        return items.size();
    }

    public synchronized SearchItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized int getPositionByItem(Object item) {
        return items.indexOf(item);
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeyWords(String keywords) {
        this.keywords = keywords;
    }

    public boolean isSearchFirst() {
        return searchFirst;
    }

    public void setSearchFirst(boolean searchFirst) {
        this.searchFirst = searchFirst;
    }

    public boolean isSearchEnd() {
        return searchEnd;
    }

    public void setSearchEnd(boolean searchEnd) {
        this.searchEnd = searchEnd;
    }

    public boolean isNeedSetSearchEnd() {
        return needSetSearchEnd;
    }

    public void setNeedSetSearchEnd(boolean needSetSearchEnd) {
        this.needSetSearchEnd = needSetSearchEnd;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
