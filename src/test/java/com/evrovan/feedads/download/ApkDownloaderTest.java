/*
 * Serves a 5000-byte array from a local HttpServer, initialises the ad SDK with the download
 * notification on, and obtains an ApkDownloader from TaskManager for one package. After
 * startDownload, the test sleeps and idles the main looper until an activity is started, and
 * meanwhile records whether any notification was posted. The started intent must be an ACTION_VIEW
 * install with the apk MIME type and a content URI under the app's sg_fileprovider authority. The
 * saved file must match the served bytes exactly. A second test checks that a 500 answer reaches
 * DownloadUtil's onFailure and nothing else.
 */
package com.evrovan.feedads.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.feedads.api.ad.AdSdkInitializer;
import com.evrovan.feedads.api.notification.DownloadNotificationManager;
import com.evrovan.feedads.api.opensdk.SGAdConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad app download: the task the ad obtains from TaskManager fetches the apk (ranged GET),
 * shows its progress notification, moves the file to the apk folder and asks the system to
 * install it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    /**
     * Bound per test to a free loopback port (port 0) and stopped in tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Turns the static notification switch back off so later tests do not inherit it.
        DownloadNotificationManager.enabled = false;
    }

    @Test
    public void downloadsWithNotificationThenAsksToInstall() throws Exception {
        final byte[] apk = new byte[5000];
        // Each byte is its own index cast to a byte, so bytes delivered from a wrong offset show
        // up as a content mismatch.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A Range header of the form "bytes=from-to" gets a 206 with just that slice, with the end
        // capped at the last index. For example, "bytes=4000-9999" sends bytes 4000 to 4999, which
        // is 1000 bytes. Without the header, all 5000 bytes go out with a 200.
        server.createContext("/game.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0, to = apk.length - 1;
            if (range != null) {
                String[] r = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(r[0]);
                to = Math.min(to, Integer.parseInt(r[1]));
            }
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) { out.write(apk, from, to - from + 1); }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        // initialize runs once per process. Clearing the flag makes it apply this test's
        // application and config.
        AdSdkInitializer.initialized = false; // once per process: this test's application
        AdSdkInitializer.initialize(app, new SGAdConfig.Builder().showDownloadNotification(true).build());
        final List<String> events = new ArrayList<>();
        ApkDownloader task = TaskManager.getInstance().obtainTask(app, new ApkDownloader.ApkDownloadCallback() {
            @Override public void onDownloadStart(String downId) { events.add("start"); }
            @Override public void onDownloadProgress(int progress) { events.add("progress"); }
            @Override public void onDownloadComplete() { events.add("complete"); }
        }, "com.example.game", "Game", true);
        task.setTargetUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
        task.startDownload(null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent install = null;
        // Allows up to 100 rounds of a 50 ms sleep plus 50 ms of looper time. "notified" may be
        // added many times, and the later check only needs it once.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!shadowOf(nm).getAllNotifications().isEmpty()) events.add("notified");
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the finished download asks to install", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".sg_fileprovider", install.getData().getAuthority());
        assertTrue(events.toString(), events.contains("start") && events.contains("progress")
                && events.contains("complete") && events.contains("notified"));
        // The finished file is placed under the cache directory plus apkDir, named after the
        // package.
        File done = new File(app.getCacheDir() + ApkDownloader.apkDir, "com.example.game.apk");
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
    }

    @Test
    public void aFailedFileDownloadReportsTheFailure() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 500 with no body.
        server.createContext("/ad.gif", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        server.start();
        final List<String> events = new ArrayList<>();
        DownloadUtil.downloadToCache(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.gif", "/gif", "ad.gif",
                new DownloadUtil.DownloadCallback() {
                    @Override public void onSuccess(File file) { events.add("success"); }
                    @Override public void onFailure(String message) { events.add("failure"); }
                });
        // Waits until any callback has fired, in case the callback is posted to the main looper
        // from the download thread.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("failure"), events);
    }
}
