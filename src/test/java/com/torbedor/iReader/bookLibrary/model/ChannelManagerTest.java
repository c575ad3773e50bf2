/*
 * Checks how ChannelManager merges a saved channel layout with the backend's channel list. The
 * test saves a layout through saveChannelData, then drops the singleton by reflection, so a new
 * instance loads the saved data and refreshes from the fresh backend. The merged tabs and more
 * lists are then read back as ids.
 */
package com.torbedor.iReader.bookLibrary.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import codec.ChannelListCodec;

import server.TestBackend;

/** A saved channel layout meets the backend's channels: fixed ones come back, unseen ones join the tabs. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    /**
     * Preferences key that holds the saved layout; it is cleared before and after the test so no
     * other test sees it.
     */
    private static final String SAVED = "sp_key_channel_save_data";

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopServer() {
        SPHelper.getInstance().setString(SAVED, ""); // SPHelper outlives the test
        server.BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    @Test
    public void fixedChannelsReturnAndUnseenOnesBecomeTabsWhileMovedDownOnesStayDown() throws Exception {
        SPHelper.getInstance().setString(SAVED, "");
        SPHelper.getInstance().setString("sp_key_channel_user_prefer", "");
        restart();
        // backend tabs: recommend (fixed), boy, girl, publish; more: free, rank
        ChannelSaveData data = new ChannelSaveData();
        data.myChannelIds = "girl,free"; // the fixed "recommend" left out
        data.myChannels = ChannelListCodec.encode(List.of(new Channel("girl", "", ""), new Channel("free", "", "")), 0);
        data.moreChannels = ChannelListCodec.encode(List.of(new Channel("boy", "", ""), new Channel("rank", "", "")), 1);
        ChannelManager.getInstance().saveChannelData(data); // "publish" in neither list: never seen by the user

        restart();
        // Expected merge: the fixed recommend goes first, the saved girl and free keep their
        // order, and publish, found in neither saved list, is appended to the tabs. boy and rank
        // stay in the more list.
        assertEquals(List.of("recommend", "girl", "free", "publish"), ids(ChannelManager.KEY_MY));
        assertEquals(List.of("boy", "rank", "welfare"), ids(ChannelManager.KEY_MORE));
    }

    private static void restart() throws Exception {
        // Nulls the private sInstance field, so getInstance builds a new manager as after a
        // process restart. It then waits up to 100 × 30 ms for that manager's refresh to end.
        java.lang.reflect.Field instance = ChannelManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChannelManager manager = ChannelManager.getInstance();
        for (int i = 0; i < 100 && manager.isRefreshing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertFalse("the backend answered", manager.isRefreshing());
    }

    private static List<String> ids(String key) {
        List<String> ids = new ArrayList<>();
        for (Channel c : ChannelManager.getInstance().getChannelMap().get(key)) ids.add(c.id);
        return ids;
    }
}
