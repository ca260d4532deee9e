/*
 * Runs UMqtt on a page against one mosquitto broker that the class starts on a free loopback port,
 * and checks the JSON answers {code, msg} that reach recording callbacks and UMqtt's static state
 * and message callbacks. The helpers connect(), deliver() and options() build the usual path:
 * onInit, then onConnect, then subscribe, with MqttPeer publishing from a separate client so that
 * each message goes through the broker. The state and message callbacks are static, so closeClient
 * clears them and closes the client after every test, which keeps listeners and connections from
 * carrying into the next test.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.data.MqttMessage;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import com.telnovik.ubase.example.MqttPeer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UMqtt against a real broker: Debian's mosquitto, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class UMqttTest {

    /**
     * Port of the shared broker, chosen once per class, so every test that connects to sPort meets
     * the same mosquitto process.
     */
    private static int sPort;
    private static Process sBroker;

    private final Page page = new Page();
    /**
     * page.module hands the module the page's SDK instance before any call, and JUnit builds a
     * fresh module for each test method.
     */
    private final UMqtt mqtt = page.module(new UMqtt());

    @BeforeClass
    public static void startBroker() throws Exception {
        sPort = freePort();
        sBroker = broker(sPort);
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        // waitFor after destroy makes sure the broker process has exited before the class
        // finishes.
        sBroker.destroy();
        sBroker.waitFor();
    }

    @After
    public void closeClient() {
        // These callbacks are static and outlive this test instance, so a later test would
        // otherwise record into a stale recorder; onClose then drops the client that shares
        // clientId "ubase-test" with every other test.
        UMqtt.setConnectStateChangeCallback(null);
        UMqtt.setMessageArrivedCallback(null);
        mqtt.onClose();
    }

    @Test
    public void answersUninitializedBeforeOnInit() {
        RecordingCallback cb = new RecordingCallback();
        mqtt.onConnect(cb);
        mqtt.onSubscribe(cb);
        mqtt.onSubscribeByTopic("ubase/door", cb);
        mqtt.onSubscribeByTopicAndQos("ubase/door", 1, cb);
        mqtt.unSubscribe(cb);
        mqtt.unSubscribe("ubase/door", cb);
        // onDisconnect takes no callback, so it adds nothing to the six answers counted below.
        mqtt.onDisconnect();
        // One answer per callback-taking call above, each with code -1 and a msg beginning
        // "Uninitialized", since assertAnswer matches msg by prefix.
        assertEquals(6, cb.answers.size());
        for (Object answer : cb.answers) {
            assertAnswer(answer, -1, "Uninitialized");
        }
    }

    @Test
    public void onInitThenOnConnectReportsConnected() {
        RecordingCallback state = new RecordingCallback();
        UMqtt.setConnectStateChangeCallback(state);
        connect(sPort);
        assertAnswer(state.await(1, 5000).last(), 200, "Connection successful");
        // the foreground notification set by onInit shows while connected
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first shadowOf fetches the notification with id 3 from the manager, and the second
        // reads that notification's content text.
        assertEquals("Running", shadowOf(shadowOf(manager).getNotification(3)).getContentText());
    }

    @Test
    public void onInitWithoutTheOptionalSettingsConnects() {
        JSONObject options = options(sPort);
        // Only protocol, host, port, clientId and subscriptionTopic remain, and the connection
        // must still succeed with just these.
        for (String key : new String[] {"userName", "passWord", "qos", "cleanSession", "connectionTimeout", "keepAliveInterval", "automaticReconnect"}) {
            options.remove(key);
        }
        mqtt.onInit(options);
        RecordingCallback cb = new RecordingCallback();
        mqtt.onConnect(cb);
        assertAnswer(cb.await(1, 5000).last(), 200, "Connection successful");
    }

    @Test
    public void onConnectRefusedAnswersFailureToBothCallbacks() throws Exception {
        RecordingCallback state = new RecordingCallback();
        UMqtt.setConnectStateChangeCallback(state);
        // A port from freePort has no listener, so the connection is refused and the same -2
        // answer must reach both the onConnect callback and the static state callback.
        mqtt.onInit(options(freePort()));
        RecordingCallback cb = new RecordingCallback();
        mqtt.onConnect(cb);
        assertAnswer(cb.await(1, 5000).last(), -2, "Connection fail");
        assertAnswer(state.await(1, 5000).last(), -2, "Connection fail");
    }

    @Test
    public void stateCallbackHearsTheConnectionLost() throws Exception {
        int port = freePort();
        // A private broker, so killing it leaves the shared one untouched for the other tests.
        Process broker = broker(port);
        RecordingCallback state = new RecordingCallback();
        UMqtt.setConnectStateChangeCallback(state);
        connect(port);
        broker.destroy();
        broker.waitFor();
        // Two state answers: the first is 200 from connect(), the second is -1 after the broker
        // process has gone.
        assertAnswer(state.await(2, 5000).last(), -1, "Connection lost");
    }

    @Test
    public void onSubscribeUsesTheTopicOfOnInit() throws Exception {
        // onSubscribe takes "ubase/door" from options(); the message serialises to exactly its
        // message and topic fields, in the order fastjson writes them.
        MqttMessage message = deliver(cb -> mqtt.onSubscribe(cb), "ubase/door", "ring");
        assertEquals("{\"message\":\"ring\",\"topic\":\"ubase/door\"}", JSON.toJSONString(message));
    }

    @Test
    public void onSubscribeByTopicTakesWildcards() throws Exception {
        // In MQTT, "+" matches one topic level, so "ubase/lock/7" is delivered under
        // "ubase/lock/+".
        MqttMessage message = deliver(cb -> mqtt.onSubscribeByTopic("ubase/lock/+", cb), "ubase/lock/7", "open");
        assertEquals("ubase/lock/7", message.getTopic());
        assertEquals("open", message.getMessage());
    }

    @Test
    public void onSubscribeByTopicAndQos() throws Exception {
        MqttMessage message = deliver(cb -> mqtt.onSubscribeByTopicAndQos("ubase/bell", 2, cb), "ubase/bell", "ding");
        assertEquals("ubase/bell", message.getTopic());
        assertEquals("ding", message.getMessage());
    }

    @Test
    public void unSubscribeStopsDeliveryOfThatTopicOnly() throws Exception {
        connect(sPort);
        RecordingCallback messages = new RecordingCallback();
        UMqtt.setMessageArrivedCallback(messages);
        RecordingCallback subscribed = new RecordingCallback();
        // Two subscriptions, the onInit topic "ubase/door" and "ubase/lock", and await(2) waits
        // until both have answered.
        mqtt.onSubscribe(subscribed);
        mqtt.onSubscribeByTopic("ubase/lock", subscribed);
        subscribed.await(2, 5000);

        RecordingCallback cb = new RecordingCallback();
        // Unsubscribing without a topic drops "ubase/door" only, so of the two publishes just the
        // "ubase/lock" one is recorded.
        mqtt.unSubscribe(cb);
        assertAnswer(cb.await(1, 5000).last(), 200, "取消订阅成功");
        MqttPeer.publish(uri(sPort), "ubase/door", "ring");
        MqttPeer.publish(uri(sPort), "ubase/lock", "open");
        messages.await(1, 5000);
        assertEquals(1, messages.answers.size());
        assertEquals("ubase/lock", ((MqttMessage) messages.last()).getTopic());

        // The recorder cb is reused, so await(2) waits for its second answer, the one for this
        // topic.
        mqtt.unSubscribe("ubase/lock", cb);
        assertAnswer(cb.await(2, 5000).last(), 200, "取消订阅成功");
    }

    @Test
    public void unSubscribeIsOneJsMethodWhoseNullTopicIsTheTopicOfOnInit() {
        Set<String> names = new HashSet<>();
        for (Method method : UMqtt.class.getMethods()) {
            // Passes when a method lacks UniJSMethod or its name is new to the set; a second
            // annotated method with the same name fails, with that name as the message.
            assertTrue(method.getName(), !method.isAnnotationPresent(UniJSMethod.class) || names.add(method.getName()));
        }
        connect(sPort);
        RecordingCallback cb = new RecordingCallback();
        // With a null topic, the test expects the same 200 answer as a plain unSubscribe after
        // connecting.
        mqtt.unSubscribe(null, cb);
        assertAnswer(cb.await(1, 5000).last(), 200, "取消订阅成功");
    }

    @Test
    public void subscribeBeforeConnectFails() {
        // onInit without onConnect means the client exists but is not connected, so the answers
        // are -2 rather than the -1 for an uninitialised module.
        mqtt.onInit(options(sPort));
        RecordingCallback cb = new RecordingCallback();
        mqtt.onSubscribe(cb);
        mqtt.unSubscribe(cb);
        // Both answers land in the same recorder in call order: index 0 is the subscribe, index 1
        // the unsubscribe.
        cb.await(2, 5000);
        assertAnswer(cb.answers.get(0), -2, "Failed to subscribe");
        assertAnswer(cb.answers.get(1), -2, "取消订阅失败");
    }

    @Test
    public void onDisconnectKeepsTheClientAndItsBufferForAReconnect() {
        connect(sPort);
        mqtt.onDisconnect();
        RecordingCallback subscribed = new RecordingCallback();
        // The subscription answer is not awaited here; its 200 is expected only once the onConnect
        // below has connected again.
        mqtt.onSubscribe(subscribed);
        RecordingCallback again = new RecordingCallback();
        mqtt.onConnect(again);
        assertAnswer(again.await(1, 5000).last(), 200, "Connection successful");
        assertAnswer(subscribed.await(1, 5000).last(), 200, "Successful subscription");
    }

    @Test
    public void onCloseDestroysTheClientUntilTheNextOnInit() {
        connect(sPort);
        mqtt.onClose();
        RecordingCallback cb = new RecordingCallback();
        mqtt.onConnect(cb);
        // No await: the -1 answer must already be recorded when onConnect returns.
        assertAnswer(cb.last(), -1, "Uninitialized");
        // A new onInit after onClose must connect again as usual.
        connect(sPort);
    }

    /**
     * Shared by the three delivery tests: connect, install the message recorder, subscribe through
     * the given call, publish from a separate peer and return the first message that arrives.
     */
    private MqttMessage deliver(Consumer<RecordingCallback> subscribe, String topic, String text) throws Exception {
        connect(sPort);
        RecordingCallback messages = new RecordingCallback();
        UMqtt.setMessageArrivedCallback(messages);
        RecordingCallback cb = new RecordingCallback();
        subscribe.accept(cb);
        // The publish waits for the 200 subscribe answer, since the broker delivers only to
        // subscriptions that already exist.
        assertAnswer(cb.await(1, 5000).last(), 200, "Successful subscription");
        MqttPeer.publish(uri(sPort), topic, text);
        return (MqttMessage) messages.await(1, 5000).last();
    }

    private void connect(int port) {
        mqtt.onInit(options(port));
        RecordingCallback cb = new RecordingCallback();
        mqtt.onConnect(cb);
        assertAnswer(cb.await(1, 5000).last(), 200, "Connection successful");
    }

    /**
     * Full onInit settings; clientId is the same for every test, so each client has to be closed
     * before the next test connects.
     */
    private static JSONObject options(int port) {
        JSONObject options = new JSONObject();
        options.put("protocol", "tcp://");
        options.put("host", "127.0.0.1");
        options.put("port", port);
        options.put("clientId", "ubase-test");
        options.put("userName", "app");
        options.put("passWord", "");
        options.put("subscriptionTopic", "ubase/door");
        options.put("qos", 1);
        options.put("cleanSession", true);
        options.put("connectionTimeout", 5);
        options.put("keepAliveInterval", 60);
        options.put("automaticReconnect", false);
        return options;
    }

    private static void assertAnswer(Object answer, int code, String msg) {
        JSONObject json = (JSONObject) answer;
        // The whole JSON text is the failure message, so a failing test shows the full answer.
        assertEquals(json.toJSONString(), code, json.getIntValue("code"));
        assertTrue(json.toJSONString(), json.getString("msg").startsWith(msg));
    }

    private static String uri(int port) {
        return "tcp://127.0.0.1:" + port;
    }

    private static int freePort() throws IOException {
        // Port 0 asks the OS for a free port, and the socket closes as soon as its number is read.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts mosquitto on 127.0.0.1:port, anonymous clients allowed, and waits until it listens. */
    private static Process broker(int port) throws Exception {
        Path conf = Files.createTempFile("mosquitto", ".conf");
        conf.toFile().deleteOnExit();
        // One listener on loopback at the given port, with anonymous clients allowed, since the
        // tests send no password.
        Files.writeString(conf, "listener " + port + " 127.0.0.1\nallow_anonymous true\n");
        // Uses the absolute path when it is executable, and otherwise leaves the lookup to PATH.
        String exe = Files.isExecutable(Path.of("/usr/sbin/mosquitto")) ? "/usr/sbin/mosquitto" : "mosquitto";
        Process process = new ProcessBuilder(exe, "-c", conf.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // A TCP connect that succeeds means the listener is up, and the probe socket is closed
            // right away.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (IOException e) {
                // Rethrows the last connect failure after 5 s, or at once if the broker process
                // has already exited; otherwise it retries every 20 ms.
                if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }
}
