package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Weibo share: without the Weibo client the share fails, Share records it and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {

    @Test
    public void failedWeiboShareIsRecordedAndCloses() {
        Intent intent = new Intent().putExtra("status", "在读《测试书》");
        WeiboShareActivity activity = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Share.CODE_FAIL, Share.getInstance().getSharedStatus());

        // started without anything to share it closes at once
        WeiboShareActivity empty = Robolectric.buildActivity(WeiboShareActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
