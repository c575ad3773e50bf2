package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** QR-code sign-in: the signed-in app confirms the code another screen shows. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginRequestTest {

    @Before
    public void startBackend() throws Exception {
        // URL reads the property once per class loader: reuse whatever base it already holds.
        if (System.getProperty(URL.PROPERTY_BASE_URL) == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(URL.PROPERTY_BASE_URL, "http://127.0.0.1:" + s.getLocalPort());
            }
        }
        BackendServer.reset();
        BackendServer.start(java.net.URI.create(URL.URL_BASE).getPort());
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void signedInAppConfirmsTheScannedCode() throws Exception {
        // signed in (one-key token) first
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

        JSONObject shown = new JSONObject(read("/api/account/qr/new")).getJSONObject("body");
        assertNull("a code without its sn is not a sign-in code", QrLoginRequest.parseParams(new JSONObject("{\"code\":\"1\"}")));

        final BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        new QrLoginRequest(QrLoginRequest.parseParams(shown)).login(new QrLoginListener() {
            @Override public void onStatus(int s) {
                status.add(s);
            }
        });
        assertEquals(Integer.valueOf(1), status.poll(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject other = new JSONObject(read("/api/account/qr/status?sn=" + shown.getString("sn"))).getJSONObject("body");
        assertEquals("the other screen sees the sign-in", 1, other.getInt("status"));
    }

    private static String read(String path) throws Exception {
        try (InputStream in = new java.net.URL(URL.URL_BASE + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
