/*
 * Holds one page of a reminder list, parsed from a body with "hasMore" and "list". append merges
 * later pages into this object, so it grows into the whole loaded list, while page and hasMore
 * follow the newest page appended.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import listui.ListData;

/** One loaded page (or the merged pages) of a follow-up reminder list. */
public class SubscribeItem2 implements ListData {
    private final List<SubscribeItem> mItems = new ArrayList<>();
    private boolean mHasMore;
    /**
     * Stays 1 until parse sets the real page number.
     */
    private int mPage = 1;

    public static SubscribeItem2 parse(JSONObject body, int page) {
        SubscribeItem2 data = new SubscribeItem2();
        data.mPage = page;
        data.mHasMore = body.optBoolean("hasMore");
        JSONArray list = body.optJSONArray("list");
        // A missing "list" gives an empty page. Entries that are not JSON objects are skipped, so
        // size can be smaller than the array length.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            if (obj != null) {
                data.mItems.add(SubscribeItem.parse(obj));
            }
        }
        return data;
    }

    /** Appends a later page: its items follow and its hasMore/page win. */
    public void append(SubscribeItem2 next) {
        if (next == null) {
            return;
        }
        mItems.addAll(next.mItems);
        mHasMore = next.mHasMore;
        mPage = next.mPage;
    }

    public List<SubscribeItem> getItems() {
        // Returns the live list, so changes made by the caller change this data and the page size.
        return mItems;
    }

    public int size() {
        return mItems.size();
    }

    public int getPage() {
        return mPage;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public boolean hasMore() {
        return mHasMore;
    }
}
