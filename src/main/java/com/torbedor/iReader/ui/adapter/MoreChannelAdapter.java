/*
 * Lists channels in a grid and builds each cell in code as a FrameLayout holding the name, a
 * corner badge and an edit mark, using the same ids that getView looks up. getView resets
 * everything a recycled cell may still carry, binds the name and badge, then calls bindCell so a
 * subclass can change the defaults. removeItem and addItem change the list in place. The caller
 * must still refresh the adapter after these calls.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

/**
 * The channel editor's lower grid: channels the user can add. Each cell is the channel name
 * (tv_channel) with a badge (iv_tag) and the edit mark (iv_editing, hidden here). The adapter
 * works on the list it was given.
 */
public class MoreChannelAdapter extends BaseAdapter {

    /**
     * Shared with the caller when one is given, so changes made here show in the caller's list
     * too.
     */
    protected final ArrayList<Channel> channels;

    public MoreChannelAdapter(ArrayList<Channel> channels) {
        this.channels = channels == null ? new ArrayList<Channel>() : channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after any remove or move.
        return position;
    }

    public void removeItem(int position) {
        // Positions out of range are ignored rather than thrown.
        if (position >= 0 && position < channels.size()) channels.remove(position);
    }

    public void addItem(Channel channel) {
        if (channel != null) channels.add(channel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the views made by createCell, so the findViewById lookups below
        // always succeed.
        View view = convertView != null ? convertView : createCell(parent.getContext());
        // cells that flew in a move animation come back with their offsets
        view.setTranslationX(0);
        view.setTranslationY(0);
        // A recycled cell may have been hidden, so every bound cell is made visible again.
        view.setVisibility(View.VISIBLE);
        Channel channel = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.tv_channel);
        name.setText(channel.name);
        // The colour is reset on each bind because bindCell in a subclass may have recoloured this
        // recycled cell.
        name.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        TextView tag = (TextView) view.findViewById(R.id.iv_tag);
        tag.setText(channel.tag);
        // A null or empty tag hides the badge but keeps its place in the layout.
        tag.setVisibility(TextUtils.isEmpty(channel.tag) ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);
        // Called last so a subclass's choices win over the defaults set above.
        bindCell(view, position, channel, name);
        return view;
    }

    /** Extra binding of the user's grid. */
    protected void bindCell(View view, int position, Channel channel, TextView name) {
    }

    private static View createCell(Context context) {
        FrameLayout cell = new FrameLayout(context);
        int padding = Util.dipToPixel2(5);
        TextView name = new TextView(context);
        name.setId(R.id.tv_channel);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(14);
        name.setSingleLine(true);
        name.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(4), 0xfff5f5f5));
        // The name is 36 dp tall, with margins on the left, top and right only, so the badge and
        // mark at the top-right corner overlap its edge.
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(36));
        nameParams.setMargins(padding, padding, padding, 0);
        cell.addView(name, nameParams);
        TextView tag = new TextView(context);
        tag.setId(R.id.iv_tag);
        tag.setTextSize(9);
        tag.setTextColor(Color.WHITE);
        // Horizontal padding is half the cell padding, rounded down by integer division.
        tag.setPadding(padding / 2, 0, padding / 2, 0);
        tag.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), 0xffe8544d));
        cell.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        ImageView editing = new ImageView(context);
        editing.setId(R.id.iv_editing);
        editing.setImageResource(R.drawable.ic_bottom_recommend_tips_close);
        int mark = Util.dipToPixel2(14);
        // Added after the badge, so the edit mark draws over it in the same corner.
        cell.addView(editing, new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.RIGHT));
        return cell;
    }
}
