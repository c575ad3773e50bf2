package com.torbedor.iReader.read.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of search hits. It remembers the row that was on top before hits were added above it,
 * so that row can be shown again.
 */
public class SearchListView extends ListView {

    public interface OnLoadListener {

        void onLoadForward();

        void onLoadBack();
    }

    private Object topItem;
    private OnLoadListener loadListener;

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopItem(Object item) {
        topItem = item;
    }

    public Object getTopItem() {
        return topItem;
    }

    /** Whether hits have been loaded backward (above the first) since the list was set up. */
    public boolean isLoadedBack() {
        return topItem != null;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }
}
