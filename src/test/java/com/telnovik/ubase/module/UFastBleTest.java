/*
 * Tests UFastBle's Bluetooth LE bridge under Robolectric: radio support and on/off, scanning with
 * rules, connecting, notifications and writes. BleRange.device puts a device with a given MAC,
 * name, RSSI, service and characteristic in range, and most tests enable the adapter first.
 * Answers land in RecordingCallbacks and are read by index through answer(), while timeouts are
 * driven by advancing the main Looper with idleFor. JsCallback goes silent after invoke, which
 * lets a test check that the module keeps a state callback alive.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.example.BleRange;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UFastBleTest {

    private static final String LOCK = "C0:11:22:33:44:01";
    /**
     * Full 128-bit forms of FFF0 and FFF1 on the Bluetooth base UUID;
     * onWriteWritesTheGivenCharacteristic also sends the short forms.
     */
    private static final String SERVICE = "0000FFF0-0000-1000-8000-00805F9B34FB";
    private static final String CHAR = "0000FFF1-0000-1000-8000-00805F9B34FB";

    private UFastBle module;

    @Before
    public void setUp() {
        module = new Page().module(new UFastBle());
    }

    /**
     * Lets tests write JSON with single quotes by swapping each one for a double quote before
     * parsing, so values can't contain a quote themselves.
     */
    private static JSONObject json(String text) {
        return JSONObject.parseObject(text.replace('\'', '"'));
    }

    /**
     * Casts without checking: it throws if that index has no answer or the answer isn't a
     * JSONObject.
     */
    private static JSONObject answer(RecordingCallback cb, int index) {
        return (JSONObject) cb.answers.get(index);
    }

    /**
     * uuids and names are JSON array text inserted as they are, e.g. "['Lock']"; autoConnect false
     * and a 5000 ms timeOut are fixed, which idleFor(5000) in the timeout test relies on.
     */
    private static JSONObject scanParams(String uuids, boolean fuzzy, String names, String mac) {
        return json("{'mac':'" + mac + "','uuids':" + uuids + ",'fuzzy':" + fuzzy + ",'names':" + names
                + ",'autoConnect':false,'timeOut':5000}");
    }

    /**
     * Connects with a 3000 ms limit and waits up to 5 s for the first answer, returning the
     * callback so the caller can read it.
     */
    private RecordingCallback connect(String mac) {
        RecordingCallback cb = new RecordingCallback();
        module.onConnect(json("{'mac':'" + mac + "','connectOverTime':3000}"), cb);
        return cb.await(1, 5000);
    }

    /** As the runtime treats a JS callback: once answered by invoke it hears nothing more. */
    private static class JsCallback extends RecordingCallback {
        /**
         * Set on the first invoke; from then on both invoke methods drop what they get.
         */
        private boolean mReleased;

        @Override
        public void invoke(Object data) {
            // Goes through invokeAndKeepAlive, so the released check also covers the first call.
            invokeAndKeepAlive(data);
            mReleased = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            if (!mReleased) {
                super.invokeAndKeepAlive(data);
            }
        }
    }

    /**
     * Advances the main Looper's clock by ms and runs what falls due in that span; idleFor(0) runs
     * only what is already due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void isSupportBleFollowsTheRadio() {
        // Robolectric reports no BLE feature until the package manager is told otherwise.
        assertFalse(module.isSupportBle());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(module.isSupportBle());
    }

    @Test
    public void enableBluetoothTurnsTheAdapterOn() {
        assertFalse(module.isBlueEnable());
        module.enableBluetooth();
        assertTrue(module.isBlueEnable());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void disableBluetoothTurnsTheAdapterOff() {
        module.enableBluetooth();
        module.disableBluetooth();
        assertFalse(module.isBlueEnable());
    }

    @Test
    public void enableLogSwitchesTheLibraryLog() {
        module.enableBluetooth();
        module.enableLog(false);
        // With logging off, a scan writes nothing under the FastBle tag.
        module.onStartScanAllDevice(scanParams("[]", false, "[]", ""), new RecordingCallback());
        assertTrue(ShadowLog.getLogsForTag("FastBle").isEmpty());
        module.onStopScan();
        module.enableLog(true);
        module.onStartScanAllDevice(scanParams("[]", false, "[]", ""), new RecordingCallback());
        // The first scan logged nothing, so entry 0 is the "scan started" line from the second
        // scan.
        assertEquals("scan started", ShadowLog.getLogsForTag("FastBle").get(0).msg);
    }

    @Test
    public void onStartScanFindsTheDevice() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        RecordingCallback cb = new RecordingCallback();
        // The rule asks for SERVICE, the fuzzy name "Lock" and LOCK's MAC; Lock-01 meets all
        // three, so the answer is 200 with its mac, name and RSSI.
        module.onStartScan(scanParams("['" + SERVICE + "']", true, "['Lock']", LOCK), cb);
        JSONObject found = answer(cb.await(1, 5000), 0);
        assertEquals(200, found.getIntValue("code"));
        assertEquals("Search success", found.getString("msg"));
        assertEquals(LOCK, found.getJSONObject("data").getString("mac"));
        assertEquals("Lock-01", found.getJSONObject("data").getString("name"));
        assertEquals(-60, found.getJSONObject("data").getIntValue("RSSI"));
    }

    @Test
    public void onStartScanAnswersConnectedDeviceAndTimeout() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        connect(LOCK);
        RecordingCallback connected = new RecordingCallback();
        // A scan for an already connected MAC answers straight away, without advancing the Looper.
        module.onStartScan(scanParams("[]", false, "[]", LOCK), connected);
        assertEquals("The device is connected", answer(connected, 0).getString("msg"));

        RecordingCallback missing = new RecordingCallback();
        module.onStartScan(scanParams("[]", false, "[]", "C0:11:22:33:44:99"), missing);
        // The unknown MAC is never found; once the 5000 ms timeOut has passed, the callback holds
        // exactly one answer, code -2.
        idleFor(5000);
        assertEquals(1, missing.answers.size());
        assertEquals(-2, answer(missing, 0).getIntValue("code"));
        assertEquals("Search timeout", answer(missing, 0).getString("msg"));
    }

    @Test
    public void scanAllDeviceReportsEachDeviceUntilStopped() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        RecordingCallback devices = new RecordingCallback();
        RecordingCallback cb = new RecordingCallback();
        // Each found device goes to this separate callback as its own answer, while cb only hears
        // the end of the search.
        module.setScanAllDeviceCallback(devices);
        module.onStartScanAllDevice(scanParams("[]", false, "[]", ""), cb);
        BleRange.device("C0:11:22:33:44:02", "Door", -70, SERVICE, CHAR); // comes in range while scanning
        // Waits for two devices: Lock-01, already in range, then Door, added after the scan began.
        devices.await(2, 5000);
        assertEquals("Lock-01", answer(devices, 0).getString("name"));
        assertEquals(-70, answer(devices, 1).getIntValue("RSSI"));
        module.onStopScan();
        // The end-of-search message goes to cb only once onStopScan is called.
        assertEquals("搜索结束", answer(cb.await(1, 5000), 0).getString("msg"));
    }

    @Test
    public void scanRuleFiltersByServiceAndName() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        BleRange.device("C0:11:22:33:44:02", "Lock-02", -60, "0000FFE0-0000-1000-8000-00805F9B34FB", CHAR);
        BleRange.device("C0:11:22:33:44:03", "Door", -60, SERVICE, CHAR);
        // Each row holds uuids, fuzzy, names and the expected names sorted and joined with commas.
        // Row 1: only Lock-01 has SERVICE and contains "Lock". Row 2: fuzzy "ock" occurs in
        // Lock-01 and Lock-02 but not in Door. Row 3: an exact "Lock" matches no full name, so the
        // result is empty. Row 4: exact names pick Door and Lock-02, with no service filter.
        String[][] rules = {
                {"['" + SERVICE + "']", "true", "['Lock']", "Lock-01"},
                {"[]", "true", "['ock']", "Lock-01,Lock-02"},
                {"[]", "false", "['Lock']", ""},
                {"[]", "false", "['Door','Lock-02']", "Door,Lock-02"},
        };
        for (String[] rule : rules) {
            RecordingCallback devices = new RecordingCallback();
            module.setScanAllDeviceCallback(devices);
            // The scan callback is null here; results come only through the device callback.
            module.onStartScanAllDevice(scanParams(rule[0], Boolean.parseBoolean(rule[1]), rule[2], ""), null);
            // Delivers the results that are already queued before the scan is stopped.
            idleFor(0);
            module.onStopScan();
            TreeSet<String> names = new TreeSet<>();
            for (Object device : devices.answers) {
                names.add(((JSONObject) device).getString("name"));
            }
            // The names text serves as the assertion message, so a failure shows which row went
            // wrong.
            assertEquals(rule[2], rule[3], String.join(",", names));
        }
    }

    @Test
    public void connectAndDisconnect() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        RecordingCallback state = new RecordingCallback();
        module.onBLEConnectionStateChange(state);
        JSONObject connected = answer(connect(LOCK), 0);
        assertEquals("Connection successful", connected.getString("msg"));
        assertEquals(LOCK, connected.getJSONObject("data").getString("mac"));
        assertTrue(module.isConnected(LOCK));
        // getConnectState answers 2 while connected and 0 after the disconnect.
        assertEquals(2, module.getConnectState(LOCK));

        module.onDisconnect(LOCK);
        // A disconnect asked for by the app reports true, while a drop from the device side
        // reports false, as in connectTimesOutAndDeviceSideDropIsPassive.
        assertEquals(true, state.await(1, 5000).last());
        assertFalse(module.isConnected(LOCK));
        assertEquals(0, module.getConnectState(LOCK));
    }

    @Test
    public void onDisconnectAllDeviceEndsEveryLink() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        BleRange.device("C0:11:22:33:44:02", "Door", -60, SERVICE, CHAR);
        connect(LOCK);
        connect("C0:11:22:33:44:02");
        // JsCallback ignores everything after a plain invoke, so hearing both disconnects shows
        // the state callback is answered with invokeAndKeepAlive.
        RecordingCallback state = new JsCallback();
        module.onBLEConnectionStateChange(state);
        module.onDisconnectAllDevice();
        assertEquals(2, state.await(2, 5000).answers.size());
        assertFalse(module.isConnected(LOCK) || module.isConnected("C0:11:22:33:44:02"));
    }

    @Test
    public void connectTimesOutAndDeviceSideDropIsPassive() {
        module.enableBluetooth();
        RecordingCallback cb = new RecordingCallback();
        module.onConnect(json("{'mac':'C0:11:22:33:44:99','connectOverTime':3000}"), cb);
        // With the 3000 ms limit, there is nothing at 2900 ms and the timeout failure once the
        // clock passes 3000.
        idleFor(2900);
        assertTrue(cb.answers.isEmpty());
        idleFor(100);
        assertEquals("Connection fail：Timeout Exception Occurred!", answer(cb, 0).getString("msg"));

        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        connect(LOCK);
        RecordingCallback state = new RecordingCallback();
        module.onBLEConnectionStateChange(state);
        // The first GATT that Robolectric records for LOCK is the link connect() opened; notifying
        // its disconnection is the device dropping the link.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LOCK)).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyDisconnection(LOCK);
        assertEquals(false, state.await(1, 5000).last());
    }

    @Test
    public void notifiedDataReachesTheCallbackUntilStopped() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        connect(LOCK);
        JSONObject ids = json("{'mac':'" + LOCK + "','serviceId':'" + SERVICE + "','characteristicId':'" + CHAR + "'}");
        RecordingCallback cb = new RecordingCallback();
        RecordingCallback data = new RecordingCallback();
        // cb gets the registration result and data gets each notified value.
        module.onStartNotify(ids, cb, data);
        assertEquals("Registration notification successful", answer(cb.await(1, 5000), 0).getString("msg"));

        RecordingCallback written = new RecordingCallback();
        // fluentPutAll adds mac, serviceId and characteristicId to the hex payload; here the write
        // to CHAR comes back as a notification, so data.value is the bytes 0A 1B.
        module.onWrite(json("{'hexString':'0A1B'}").fluentPutAll(ids), written);
        assertArrayEquals(new byte[] {0x0A, 0x1B}, (byte[]) answer(data.await(1, 5000), 0).get("value"));

        module.onStopNotify(ids);
        module.onWrite(json("{'hexString':'0C'}").fluentPutAll(ids), written);
        // Waiting for the second write's answer gives any notification it caused time to arrive,
        // yet data still holds only the first value.
        written.await(2, 5000);
        assertEquals(1, data.answers.size());
    }

    @Test
    public void onWriteWritesTheGivenCharacteristic() {
        module.enableBluetooth();
        BleRange.device(LOCK, "Lock-01", -60, SERVICE, CHAR);
        connect(LOCK);
        RecordingCallback cb = new RecordingCallback();
        // The short ids FFF0/FFF1 and mixed-case hex are accepted, and "0a1B" is written as 0x0A,
        // 0x1B.
        module.onWrite(json("{'mac':'" + LOCK + "','serviceId':'FFF0','characteristicId':'FFF1','hexString':'0a1B'}"), cb);
        assertEquals("Successful written", answer(cb.await(1, 5000), 0).getString("msg"));
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LOCK)).getBluetoothGatts().get(0);
        assertArrayEquals(new byte[] {0x0A, 0x1B}, shadowOf(gatt).getLatestWrittenBytes());

        RecordingCallback split = new RecordingCallback();
        // The payload is 21 bytes, twenty 0x0A then 0x0B. The last piece written is the single
        // 0x0B, so the data is split after 20 bytes, yet the callback answers only once.
        module.onWrite(json("{'mac':'" + LOCK + "','serviceId':'FFF0','characteristicId':'FFF1','hexString':'" + "0A".repeat(20) + "0B'}"), split);
        assertEquals("Successful written", answer(split.await(1, 5000), 0).getString("msg"));
        assertArrayEquals(new byte[] {0x0B}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(1, split.answers.size());

        RecordingCallback unknown = new RecordingCallback();
        // A MAC that was never connected answers -2.
        module.onWrite(json("{'mac':'C0:11:22:33:44:98','serviceId':'FFF0','characteristicId':'FFF1','hexString':'01'}"), unknown);
        assertEquals(-2, answer(unknown.await(1, 5000), 0).getIntValue("code"));
        RecordingCallback noMatch = new RecordingCallback();
        // FFF2 doesn't match the characteristic on this device, so the write is refused with that
        // message.
        module.onWrite(json("{'mac':'" + LOCK + "','serviceId':'FFF0','characteristicId':'FFF2','hexString':'01'}"), noMatch);
        assertEquals("Characteristic value do not match", answer(noMatch.await(1, 5000), 0).getString("msg"));
    }
}
