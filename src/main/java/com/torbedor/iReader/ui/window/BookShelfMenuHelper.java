package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import shelf.BottomClickListener;

/**
 * The shelf's "more" menu: switch grid/list, local import, Wi-Fi transfer, cloud shelf,
 * subscriptions (the uploading count is shown on the cloud item), batch edit and the sort order.
 */
public class BookShelfMenuHelper {

    public static final int ITEM_STYLE = 1;
    public static final int ITEM_LOCAL = 2;
    public static final int ITEM_WIFI = 3;
    public static final int ITEM_CLOUD = 4;
    public static final int ITEM_SUBSCRIBE = 5;
    public static final int ITEM_BATCH = 6;
    public static final int ITEM_SORT_NAME = 7;
    public static final int ITEM_SORT_TIME = 8;

    private final LinearLayout rootView;
    private final TextView subscribeView;
    private BottomClickListener listener;

    public BookShelfMenuHelper(Activity activity, boolean listStyle, int uploadingCount) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        // tags are the actions the shelf's menu listener switches on: 13 cover style, 17 list style,
        // 9 local import, 8 Wi-Fi transfer, 15 cloud shelf, 21 subscriptions, 14 batch edit,
        // 18 sort by name, 19 sort by time
        addItem(activity, ITEM_STYLE, listStyle ? "Grid" : "List", listStyle ? 13 : 17);
        addItem(activity, ITEM_LOCAL, "Local", 9);
        addItem(activity, ITEM_WIFI, "Wi-Fi", 8);
        addItem(activity, ITEM_CLOUD, uploadingCount > 0 ? "Cloud (" + uploadingCount + ")" : "Cloud", 15);
        subscribeView = addItem(activity, ITEM_SUBSCRIBE, "Subscribe", 21);
        addItem(activity, ITEM_BATCH, "Batch edit", 14);
        addItem(activity, ITEM_SORT_NAME, "Sort by name", 18);
        addItem(activity, ITEM_SORT_TIME, "Sort by time", 19);
    }

    private TextView addItem(Activity activity, int id, String text, int action) {
        TextView item = new TextView(activity);
        item.setId(id);
        item.setTag(action);
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setMinHeight(Util.dipToPixel2(48));
        item.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
        rootView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void setIBottomClickListener(BottomClickListener listener) {
        this.listener = listener;
    }

    public View getRootView() {
        return rootView;
    }

    public void highLightSubscribeMgr() {
        subscribeView.setSelected(true);
    }
}
