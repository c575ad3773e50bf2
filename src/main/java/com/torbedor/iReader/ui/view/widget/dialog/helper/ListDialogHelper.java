/*
 * Shows a list of texts in a bottom-anchored, full-width, dimmed ZYDialog and reports taps by key.
 * The constructor splits the map into two parallel lists, so row position i maps to mKeys.get(i).
 * buildDialogSys builds the ListView and the dialog and keeps the ListView, so that updateView can
 * later recolour the selected row.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dialog with one list of texts, from a map of key to text (in the map's order). A tap reports
 * the row's position and key; updateView marks the tapped row.
 */
public class ListDialogHelper {

    private final Context mContext;
    /**
     * Parallel to mTexts: index i holds the key of the row that shows mTexts.get(i).
     */
    private final List<Integer> mKeys = new ArrayList<>();
    private final List<String> mTexts = new ArrayList<>();
    private ListView mListView;
    /**
     * -1 means no row is highlighted. The adapter compares this with each row position as it
     * draws.
     */
    private int mSelected = -1;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        mContext = context;
        if (items != null) {
            // Rows follow the map's own iteration order. A LinkedHashMap keeps insertion order; a
            // HashMap gives no fixed order.
            for (Map.Entry<Integer, String> entry : items.entrySet()) {
                mKeys.add(entry.getKey());
                mTexts.add(entry.getValue());
            }
        }
    }

    public ZYDialog buildDialogSys(Context context, OnZYItemClickListener listener) {
        return buildDialogSys(context, listener, null);
    }

    public ZYDialog buildDialogSys(Context context, final OnZYItemClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener) {
        mListView = new ListView(context);
        mListView.setBackgroundColor(0xFFFFFFFF);
        mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mTexts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                // The selected row is drawn red and the others dark grey. Rows are recycled, so
                // the colour is set on every call, not only for the selected row.
                view.setTextColor(position == mSelected ? 0xFFE8554D : 0xFF333333);
                return view;
            }
        });
        final ZYDialog dialog = ZYDialog.newDialog(context)
                .setRootView(mListView)
                .setGravity(Gravity.BOTTOM)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.5f)
                .create();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The id passed on is the map key for this position, not the ListView's row
                    // id. The dialog is dismissed after the listener returns, whether or not a
                    // listener was given.
                    listener.onItemClick(dialog, parent, view, position, mKeys.get(position));
                }
                dialog.dismiss();
            }
        });
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        mListView.setPadding(0, Util.dipToPixel2(context, 8), 0, Util.dipToPixel2(context, 8));
        return dialog;
    }

    /** Marks the row at position as the picked one. */
    public void updateView(int position) {
        mSelected = position;
        if (mListView != null && mListView.getAdapter() instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) mListView.getAdapter()).notifyDataSetChanged();
        }
    }
}
