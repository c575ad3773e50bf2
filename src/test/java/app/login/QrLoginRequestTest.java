/*
 * Runs a QR sign-in end to end against a test backend that is started before each test and stopped
 * after it. First it signs in with a carrier token, so the scanner later acts as a signed-in app.
 * Then it starts the scanner through the app's own router and brings up its surface by hand. It
 * feeds the scanner frames drawn from codes the backend issues until the scanner closes. Last, it
 * polls the backend for that code's status and waits for the success toast that the app raises
 * once the backend has answered.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.PushLaunchRouter;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.support.Strings;
import camera.AppManagerHub;
import server.BackendServer;
import server.TestBackend;

/** QR-code sign-in: the signed-in app scans the code another screen shows and confirms it. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginRequestTest {

    @Before
    public void startBackend() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void scannedSignInCodeIsConfirmedAtTheBackend() throws Exception {
        // consent, then signed in (one-key token)
        WelcomeActivityTest.launchAndAgree();
        // The capacity is one, so a second onResult call would make add throw
        // IllegalStateException. If poll times out it returns null, and the assertTrue below then
        // fails with a NullPointerException when it unboxes the value.
        final BlockingQueue<Boolean> signedIn = new ArrayBlockingQueue<>(1);
        LoginRequest login = new LoginRequest();
        login.setListener(new LocationUtils() {
            @Override public void onStart() { }
            @Override public void onResult(boolean success, String json, int code, String msg, String userId, boolean t, boolean e) {
                signedIn.add(success);
            }
        });
        login.login(LoginType.UMVerifyLogin, "carrier-token", "-", null);
        assertTrue(signedIn.poll(5, TimeUnit.SECONDS));

        // the scanner, as the app starts it, with the camera allowed
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The scanner is started through the router, so its intent carries the same extras that
        // the app gives it; the test then takes that intent back from the launching activity.
        PushLaunchRouter.startCaptureActivity(from);
        Intent scan = shadowOf(from).getNextStartedActivity();
        // The camera permission is granted before the activity is built, so the permission is
        // already in place when setup runs onCreate and onResume.
        shadowOf(from.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Robolectric never creates a SurfaceView's surface by itself, so every registered
        // callback gets surfaceCreated by hand; that is what lets the scanner go on to the camera.
        SurfaceHolder holder = find(capture.getWindow().getDecorView(), SurfaceView.class).getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // the camera sees the code that another screen shows, a frame each time the scanner asks;
        // a drawn frame that the decoder misses (a few codes in a thousand) it misses every time, so
        // the other screen then shows a new code
        JSONObject shown = null;
        // The camera and the preview callback are private to the AppManagerHub singleton and are
        // read by reflection, so renaming either field breaks this test.
        Camera camera = ReflectionHelpers.getField(AppManagerHub.getInstance(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Object frames = ReflectionHelpers.getField(AppManagerHub.getInstance(), "mPreviewCallback");
        // The loop runs at most 100 rounds of about 30 ms plus main-looper work each, and stops as
        // soon as the scanner finishes.
        for (int i = 0; i < 100 && !capture.isFinishing(); i++) {
            // A frame goes in only while the preview callback holds a handler, meaning the scanner
            // is waiting for one. Each frame gets a newly issued code, so a code the decoder
            // cannot read is not fed again, and shown ends up holding the last code that was fed.
            if (ReflectionHelpers.getField(frames, "handler") != null) {
                shown = new JSONObject(read("/api/account/qr/new")).getJSONObject("body");
                shadowOf(camera).invokePreviewCallback(frame(shown.getString("content"), size.width, size.height));
            }
            // The pause lets the decode thread work, and idling the main looper runs whatever it
            // posts back, including the result that finishes the activity.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(capture.isFinishing());
        // A scanned sign-in code must not start a further activity, for example one that displays
        // the decoded text.
        assertNull("a sign-in code is not shown as text", shadowOf(capture).getNextStartedActivity());

        JSONObject other = null;
        // Status 0 means the code is still waiting, so polling goes on until the status is
        // non-zero or 100 rounds pass; the assertion then expects exactly 1.
        for (int i = 0; i < 100 && (other == null || other.getInt("status") == 0); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            other = new JSONObject(read("/api/account/qr/status?sn=" + shown.getString("sn"))).getJSONObject("body");
        }
        assertEquals("the other screen sees the sign-in", 1, other.getInt("status"));
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(30); // the app hears the backend's answer after the backend has it
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Strings.QR_LOGIN_SUCCESS, ShadowToast.getTextOfLatestToast());
    }

    /** A camera preview frame (NV21) showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The writer scales the code to fill width by height, quiet zone included, so the code
        // fills the whole preview frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // An NV21 frame holds width*height luma bytes followed by half as many interleaved chroma
        // bytes, so a 640x480 frame is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A value of 128 makes every chroma byte neutral (grey); the loop below then overwrites
        // only the luma plane, using 0 for dark modules and 255 for light ones.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nv21[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /**
     * Searches depth-first in pre-order and returns the first view of the given type, or null if
     * there is none. The instanceof test in the loop condition means a leaf view runs no
     * iterations.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Fetches URL_BASE plus the path and decodes the whole body as UTF-8, with the stream closed
     * by try-with-resources; a failed connection or an HTTP error status surfaces as the
     * IOException that openStream throws.
     */
    private static String read(String path) throws Exception {
        try (InputStream in = new java.net.URL(URL.URL_BASE + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
