package com.torbedor.iReader.task.gold.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A listening step is saved as a finished task of the helper's type, with the config's seconds and coins. */
@RunWith(RobolectricTestRunner.class)
public class GoldTaskHelperTest {

    @Test
    public void aStepSavesTheConfigsCoins() throws Exception {
        GoldTaskConfig config = new GoldTaskConfig();
        config.stepSeconds = 2;
        config.coinsPerStep = 3;
        GoldTaskHelper helper = GoldTaskHelper.obtain("2");
        helper.setConfig(config);
        helper.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        helper.stop();

        String user = Account.getInstance().getUserName();
        // the store that GoldHelper pushes from, read whether or not a push got through
        JSONArray saved = new JSONArray(SPHelper.getInstance().getString("gold_saved_tasks_" + (user == null ? "" : user), "[]"));
        assertEquals(1, saved.length());
        JSONObject task = saved.getJSONObject(0);
        assertEquals("2", task.getString("type"));
        assertEquals(2, task.getInt("time"));
        assertEquals(3, task.getInt("coin"));
    }
}
