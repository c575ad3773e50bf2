/*
 * Checks that when ChannelPagerAdapter receives a new channel list, a newly inserted channel's
 * page does not get the saved state of the page that held its position before. Page writes its
 * channel into its saved state and records what onCreate restored. Host supplies a ViewPager
 * inside a real fragment manager, and channel() builds a Channel whose fragment client already
 * holds a Page. The test shows two channels, then puts a new one first and checks what the new
 * page restored.
 */
package com.torbedor.iReader.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The library's channel pages: a changed channel list builds its pages afresh. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPagerAdapterTest {

    /** A channel's page that keeps its channel in its saved state. */
    public static class Page extends BaseFragment {
        /**
         * Set by channel() before the page is attached; onSaveInstanceState writes it under
         * "channel".
         */
        String channel;
        /**
         * The "channel" value found in the bundle passed to onCreate; null when the page starts
         * without saved state.
         */
        String restored;

        @Override
        public void onCreate(Bundle saved) {
            super.onCreate(saved);
            restored = saved == null ? null : saved.getString("channel");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            return new View(inflater.getContext());
        }

        @Override
        public void onSaveInstanceState(Bundle out) {
            super.onSaveInstanceState(out);
            out.putString("channel", channel);
        }
    }

    /** The library screen's part here: it holds the pager. */
    public static class Host extends BaseFragment {
        ViewPager pager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            pager = new ViewPager(inflater.getContext());
            // The pager gets a generated id, since fragment pages are placed in a container by its
            // id.
            pager.setId(View.generateViewId());
            return pager;
        }
    }

    private static Channel channel(String id) {
        Channel channel = new Channel(id, id, null);
        Page page = new Page();
        page.channel = id;
        // The page is put into the fragment client up front, so the test can read the same Page
        // back through getFragment.
        channel.mFragmentClient.setFragment(page);
        return channel;
    }

    @Test
    public void aNewChannelsPageTakesNoOtherChannelsSavedState() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        // commitNow attaches Host at once, so its onCreateView has built the pager before the
        // adapter is set on it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(host, new ArrayList<>(List.of(channel("boy"), channel("girl"))));
        host.pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, host.pager.getChildCount());

        // the user puts the free channel first
        Channel free = channel("free");
        // Putting free at position 0 shifts boy and girl one place on, so free's page takes the
        // slot that boy's page had.
        adapter.setChannels(new ArrayList<>(List.of(free, channel("boy"), channel("girl"))));
        shadowOf(Looper.getMainLooper()).idle();
        // Each call to channel() makes a new Page, so this is the page built for free.
        Page page = (Page) free.mFragmentClient.getFragment();
        assertEquals("free", page.channel);
        assertNull("the free page starts without the boys' page's state", page.restored);
    }
}
