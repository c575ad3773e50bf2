package com.torbedor.iReader.ui.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the book library: one fragment per channel (built by the channel), shown in the
 * host fragment's child fragment manager. The page on screen is the current fragment.
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    public interface OnChannelSelectListener {
        /** The page at position is on screen and its fragment has its view. */
        void onSelected(int position);
    }

    private final BaseFragment host;
    private ArrayList<Channel> channels;
    private BaseFragment currentFragment;
    private OnChannelSelectListener selectListener;
    private boolean rebuilding;
    private boolean staleStates;

    public ChannelPagerAdapter(BaseFragment host, ArrayList<Channel> channels) {
        super(host.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.host = host;
        this.channels = channels == null ? new ArrayList<Channel>() : new ArrayList<>(channels);
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> list) {
        // pages are kept by position and can't move: a changed list builds its pages afresh,
        // without the old pages' saved states (kept by position too)
        rebuilding = !channels.equals(list);
        staleStates |= rebuilding;
        channels = list == null ? new ArrayList<Channel>() : list;
        notifyDataSetChanged();
        rebuilding = false;
    }

    public void setOnChannelSelectListener(OnChannelSelectListener listener) {
        selectListener = listener;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /** Puts replacement in place of a channel page (a plugin page replacing its loading page). */
    public void replaceChildFragment(BaseFragment removed, BaseFragment replacement) {
        for (Channel channel : channels) {
            if (channel.mFragmentClient.getFragment() == removed) {
                channel.mFragmentClient.setFragment(replacement);
                if (currentFragment == removed) currentFragment = replacement;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String name = position < channels.size() ? channels.get(position).name : null;
        return name == null ? "" : name;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Channel.FragmentClient client = channels.get(position).mFragmentClient;
        // a page still added belongs to another library screen (or one gone: the main tabs never
        // destroy their pages): this screen builds its own
        if (client.getFragment() != null && client.getFragment().isAdded()) client.setFragment(null);
        BaseFragment fragment = client.createFragment();
        // a channel whose page can't be opened shows an empty page
        return fragment != null ? fragment : new BaseFragment();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (staleStates) {
            // the old pages are gone now: no new page takes the state of the page at its position
            staleStates = false;
            restoreState(new Bundle(), null);
        }
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment) {
            channels.get(position).mFragmentClient.setFragment((BaseFragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        for (Channel channel : channels) {
            if (channel.mFragmentClient.getFragment() == object) channel.mFragmentClient.setFragment(null);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (rebuilding) return POSITION_NONE;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).mFragmentClient.getFragment() == object) return i;
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, final int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == currentFragment || !(object instanceof BaseFragment)) {
            return;
        }
        currentFragment = (BaseFragment) object;
        ChannelManager.getInstance().setCurrentTab(channels.get(position).id);
        final BaseFragment fragment = currentFragment;
        container.post(new Runnable() {
            @Override
            public void run() {
                View view = fragment.getView();
                if (selectListener != null && fragment == currentFragment && view != null) {
                    selectListener.onSelected(position);
                }
            }
        });
    }
}
