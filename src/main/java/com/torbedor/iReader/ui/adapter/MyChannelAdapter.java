/*
 * Extends the channel grid with a selected channel, an edit mode and a changed flag. bindCell
 * paints the selected name in the accent colour. In edit mode it greys fixed channels, shows the
 * remove mark on editable ones and hides badges. removeItem and moveItem find the selected channel
 * before they change the list and look up its new index afterwards, so the highlight follows the
 * channel and not the slot.
 */
package com.torbedor.iReader.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

/**
 * The channel editor's upper grid: the user's channels, the selected one highlighted. In edit
 * mode editable channels show the remove mark and fixed ones are greyed. Any add, remove or move
 * marks the list changed.
 */
public class MyChannelAdapter extends MoreChannelAdapter {

    /**
     * Only negative values are clamped; an index past the end leaves no cell highlighted.
     */
    private int selectedIndex;
    private boolean editing;
    private boolean changed;

    public MyChannelAdapter(ArrayList<Channel> channels) {
        super(channels);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(0, index);
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public void removeItem(int position) {
        if (position < 0 || position >= channels.size()) return;
        // The selected channel is taken before the removal so its new index can be found
        // afterwards.
        Channel selected = selectedIndex < channels.size() ? channels.get(selectedIndex) : null;
        super.removeItem(position);
        changed = true;
        int index = selected == null ? -1 : channels.indexOf(selected);
        // Example: with channel C selected at index 3, removing index 1 moves C to index 2. If the
        // selected channel itself is removed, the selection goes to 0.
        selectedIndex = index < 0 ? 0 : index;
    }

    @Override
    public void addItem(Channel channel) {
        super.addItem(channel);
        changed = true;
    }

    /** Moves the channel at from to to; the selection stays on its channel. */
    public void moveItem(int from, int to) {
        // Invalid moves and moves to the same slot do nothing and leave the changed flag alone.
        if (from == to || from < 0 || to < 0 || from >= channels.size() || to >= channels.size()) return;
        Channel selected = selectedIndex < channels.size() ? channels.get(selectedIndex) : null;
        // to is the final index. Example: [A,B,C] with from 0 and to 2 becomes [B,C,A].
        channels.add(to, channels.remove(from));
        changed = true;
        if (selected != null) selectedIndex = channels.indexOf(selected);
    }

    @Override
    protected void bindCell(View view, int position, Channel channel, TextView name) {
        // The selected channel keeps its highlight even when it is a fixed channel in edit mode.
        if (position == selectedIndex) {
            name.setTextColor(APP.getResources().getColor(R.color.color_E8544D));
        } else if (editing && !channel.isEditable) {
            name.setTextColor(0xffaaaaaa);
        }
        view.findViewById(R.id.iv_editing).setVisibility(editing && channel.isEditable ? View.VISIBLE : View.INVISIBLE);
        if (editing) view.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);
    }
}
