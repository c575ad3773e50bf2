/*
 * Checks the Weibo share screen under Robolectric, where no Weibo client exists. Each share
 * therefore ends with Share's singleton status set to CODE_FAIL and the activity finishing. The
 * second test serves the picture from a local HTTP server that holds its reply until the activity
 * has been created, which shows that creation does not wait on the download.
 */
package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    @Test
    public void aWebImageIsFetchedOffTheMainThread() throws Exception {
        // the image's server answers only once the screen has been created
        CountDownLatch created = new CountDownLatch(1);
        // A one-element array, so the handler lambda can write a flag that the test thread reads.
        boolean[] waitedOut = {false};
        // Port 0 lets the system pick a free port; the real port is read back when the picture's
        // address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            try {
                // waitedOut becomes true only if the latch stays closed for 5 s, which happens
                // when setup() blocked on this request before countDown ran.
                waitedOut[0] = !created.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A 404 with length -1 sends no body, so the image fetch fails, and the share is still
            // expected to go on and fail.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Resets the singleton's status, which an earlier share may have left at CODE_FAIL, so the
        // assertion below reflects this share.
        Share.getInstance().setSharedStatus(Share.STATUS_NONE);
        try {
            Intent intent = new Intent().putExtra("status", "在读《测试书》")
                    .putExtra("pic", "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png");
            WeiboShareActivity activity = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup().get();
            created.countDown();
            assertFalse("onCreate waited for the image", waitedOut[0]);
            // the share goes on once the image is in
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertEquals(Share.CODE_FAIL, Share.getInstance().getSharedStatus());
        } finally {
            server.stop(0);
        }
    }
}
