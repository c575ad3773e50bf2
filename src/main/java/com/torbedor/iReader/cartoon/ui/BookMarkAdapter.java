package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks of a cartoon: chapter and page of each, its note and date. Each row's tag
 * R.id.tag_key is its BookMark.
 */
public class BookMarkAdapter extends BaseAdapter {

    private final Context context;
    private final String cartoonId;
    private List<BookMark> marks = new ArrayList<>();

    public BookMarkAdapter(Context context, String cartoonId) {
        this.context = context;
        this.cartoonId = cartoonId;
    }

    public void setBookMarks(List<BookMark> marks) {
        this.marks = marks == null ? new ArrayList<BookMark>() : marks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marks.size();
    }

    @Override
    public Object getItem(int position) {
        return marks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return marks.get(position).mID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : createRow();
        BookMark mark = marks.get(position);
        int[] pos = CartoonHelper.parsePosition(mark.mPositon);
        TextView title = (TextView) row.getChildAt(0);
        TextView info = (TextView) row.getChildAt(1);
        String summary = TextUtils.isEmpty(mark.mSummary) ? "" : "  " + mark.mSummary;
        title.setText("第" + pos[0] + "话 第" + pos[1] + "页" + summary);
        info.setText(mark.mDate > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", mark.mDate) : "");
        row.setTag(R.id.tag_key, mark);
        return row;
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dipToPixel(context, 15);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(0xFF333333);
        title.setSingleLine();
        row.addView(title);
        TextView info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        info.setTextColor(0xFF999999);
        row.addView(info);
        return row;
    }
}
