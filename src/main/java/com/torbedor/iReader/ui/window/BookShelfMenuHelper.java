package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import shelf.BottomClickListener;

/**
 * The shelf's "more" menu: switch grid/list, local import, Wi-Fi transfer, cloud shelf,
 * subscriptions (the uploading count is shown on the cloud item).
 */
public class BookShelfMenuHelper {

    public static final int ITEM_STYLE = 1;
    public static final int ITEM_LOCAL = 2;
    public static final int ITEM_WIFI = 3;
    public static final int ITEM_CLOUD = 4;
    public static final int ITEM_SUBSCRIBE = 5;

    private final LinearLayout rootView;
    private final TextView subscribeView;
    private BottomClickListener listener;

    public BookShelfMenuHelper(Activity activity, boolean listStyle, int uploadingCount) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        addItem(activity, ITEM_STYLE, listStyle ? "Grid" : "List");
        addItem(activity, ITEM_LOCAL, "Local");
        addItem(activity, ITEM_WIFI, "Wi-Fi");
        addItem(activity, ITEM_CLOUD, uploadingCount > 0 ? "Cloud (" + uploadingCount + ")" : "Cloud");
        subscribeView = addItem(activity, ITEM_SUBSCRIBE, "Subscribe");
    }

    private TextView addItem(Activity activity, int id, String text) {
        TextView item = new TextView(activity);
        item.setId(id);
        item.setText(text);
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
