/*
 * Drives MqttHelper end to end against a real mosquitto process on a free loopback port, started
 * from a temporary config that allows anonymous clients and turns persistence off. A separate Paho
 * MqttClient publishes retained messages, so they reach the app whenever its subscriptions are
 * made; MQTT is then enabled and the broker URI stored in SPHelper before init. Delivery is
 * observed through SPHelper's SP_MQTT_DIALOG_DATA key and through a subscriber list. The broker is
 * then killed and restarted on the same port, and a new dialog message must arrive again.
 */
package org.eclipse.paho.mqttv5.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.GridBookShelfAdapter;

import org.eclipse.paho.mqttv5.client.topic.TopicManager;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The long connection: with MQTT turned on, init connects to the configured broker and subscribes
 * the common topics and one subscribed before the connect; a global dialog message is stored and handed to the common module; after the
 * broker drops and comes back, the client reconnects and subscribes again. Runs Debian's
 * mosquitto on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {
    /**
     * A fixed Debian install path; the test asserts that it is executable rather than skipping.
     */
    private static final File MOSQUITTO = new File("/usr/sbin/mosquitto");
    private Process broker;
    private File conf;

    /**
     * Starts mosquitto with the temp config and discards its output, then tries a TCP connect up
     * to 100 times, 50 ms apart (about 5 s). If the port never opens, it returns without error and
     * the later steps fail instead.
     */
    private void startBroker(int port) throws Exception {
        broker = new ProcessBuilder(MOSQUITTO.getPath(), "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
    }

    @After
    public void tearDown() {
        MqttHelper.Companion.close(true);
        if (broker != null) {
            broker.destroyForcibly();
        }
    }

    /**
     * The message is retained, so the broker keeps it and hands it to any later subscriber; this
     * is how messages published before init still arrive.
     */
    private static void publish(String uri, String topic, String payload) throws Exception {
        MqttClient client = new MqttClient(uri, "test-publisher", null);
        client.connect();
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setRetained(true);
        client.publish(topic, message);
        client.disconnect();
        client.close();
    }

    private static String awaitDialog(String expected) throws Exception {
        // Loops up to 300 rounds, each idling 20 ms of looper time and sleeping 50 ms, until the
        // stored dialog string equals the expected one. It returns the stored value either way, so
        // the caller's assertEquals shows what was actually there.
        for (int i = 0; i < 300 && !expected.equals(SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        return SPHelper.getInstance().getString("SP_MQTT_DIALOG_DATA", null);
    }

    /**
     * Scans every live thread's stack for a messageArrived frame whose class name starts with
     * MqttHelper's, which also matches its Companion and other nested classes.
     */
    private static boolean inMessageArrived() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(MqttHelper.class.getName()) && frame.getMethodName().equals("messageArrived")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aDialogMessageArrivesAndTheClientReconnectsAfterADrop() throws Exception {
        // Fails rather than skips when mosquitto is absent.
        assertTrue("needs Debian's mosquitto (.ci/run installs it)", MOSQUITTO.canExecute());
        int port;
        // Binding port 0 yields a free port, which is released at once so mosquitto can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        // Listens on loopback only and allows anonymous clients. With persistence off, a restarted
        // broker starts with no retained messages and no sessions.
        Files.writeString(conf.toPath(), "listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n");
        startBroker(port);
        String uri = "tcp://127.0.0.1:" + port;
        // The login defaults to the device's id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        SPHelper.getInstance().setBoolean(GridBookShelfAdapter.KEY_MQTT_ENABLED, true);
        SPHelper.getInstance().setString(IMqttInitConfig.KEY_SERVER_URI, uri);
        String dialogTopic = RuntimeEnvironment.getApplication().getPackageName() + "/global/dialog";

        // Retained messages reach the app whenever its subscription is made.
        publish(uri, dialogTopic, "{\"dialog\":1}");
        // A topic subscribed before the client connects is subscribed at the broker once it does.
        String bookTopic = RuntimeEnvironment.getApplication().getPackageName() + "/book/1001";
        publish(uri, bookTopic, "{\"book\":1}");
        List<String> bookMessages = new CopyOnWriteArrayList<>();
        MqttHelper.Companion.subscribe(bookTopic, bookMessages::add);
        // This waits up to 100 × 20 ms for TopicManager to list the topic, then another 100 ms, so
        // the pending subscription exists before init connects.
        for (int i = 0; i < 100 && Arrays.stream(TopicManager.getInstance().subscriptions()).noneMatch(t -> t.getTopic().equals(bookTopic)); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        MqttHelper.Companion.init();
        // The retained dialog message is delivered as soon as the subscription is made and ends up
        // in SP_MQTT_DIALOG_DATA.
        assertEquals("{\"dialog\":1}", awaitDialog("{\"dialog\":1}"));
        // The callback thread adds to this CopyOnWriteArrayList while this thread reads it;
        // exactly the one retained book message is expected.
        for (int i = 0; i < 100 && bookMessages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("{\"book\":1}"), bookMessages);

        // The broker stops only once Paho's callback thread has returned from messageArrived.
        for (int i = 0; i < 200 && inMessageArrived(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // waitFor ensures the old process is gone before the same port is bound again.
        broker.destroyForcibly().waitFor();
        startBroker(port);
        // The restarted broker keeps no subscriptions, so this message reaches the app only if it
        // reconnected and subscribed again.
        publish(uri, dialogTopic, "{\"dialog\":2}");
        assertEquals("subscribed again after the reconnect", "{\"dialog\":2}", awaitDialog("{\"dialog\":2}"));
    }
}
