/*
 * Checks the Wi-Fi provisioning answers of UEspTouch: success with the device's details, failure
 * for an empty SSID, and cancellation by onStop. Each test builds the module on a new Page and
 * waits on a RecordingCallback for its final answer. params builds the SSID, BSSID and password
 * request, which UEspTouchV2Test shares. The cancel case needs the task's worker to be running
 * before onStop, and awaitDeviceListening waits for that by polling the stacks of all threads.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.EsptouchTask;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UEspTouchTest {

    /**
     * Package-visible so UEspTouchV2Test can reuse it. Only the SSID varies, and the fixed BSSID
     * comes back unchanged in the success answer.
     */
    static JSONObject params(String ssid) {
        JSONObject params = new JSONObject();
        params.put("SSID", ssid);
        params.put("BSSID", "aa:bb:cc:dd:ee:0f");
        params.put("password", "12345678");
        return params;
    }

    @Test
    public void onStartAnswersWithTheDevice() {
        UEspTouch module = new Page().module(new UEspTouch());
        RecordingCallback callback = new RecordingCallback();
        module.onStart(params("home"), callback);

        JSONObject answer = (JSONObject) callback.await(1, 5000).last();
        assertEquals(200, answer.get("code"));
        assertEquals("Network configuration is successful", answer.get("msg"));
        // The phone has no Wi-Fi address here, so the device takes one on 127.0.0.0/24.
        assertEquals("{\"bssid\":\"aa:bb:cc:dd:ee:0f\",\"cancelled\":false,\"inetAddress\":\"127.0.0.15\",\"suc\":true}",
                JSON.toJSONString(answer.get("data")));
    }

    @Test
    public void onStartFailsForAnEmptySsidAndOnStopCancels() throws InterruptedException {
        UEspTouch module = new Page().module(new UEspTouch());
        RecordingCallback failed = new RecordingCallback();
        module.onStart(params(""), failed);
        JSONObject answer = (JSONObject) failed.await(1, 5000).last();
        // An empty SSID answers -3, where cancelling answers -2.
        assertEquals(-3, answer.get("code"));
        assertEquals("Network configuration failed", answer.get("msg"));

        RecordingCallback cancelled = new RecordingCallback();
        module.onStart(params("home"), cancelled);
        // onStop has to arrive while the task is already waiting on the device, so the test waits
        // for that first.
        awaitDeviceListening();
        module.onStop();
        answer = (JSONObject) cancelled.await(1, 5000).last();
        assertEquals(-2, answer.get("code"));
        assertEquals("User cancels", answer.get("msg"));
    }

    /** Until the task's worker is inside the device's wait (onStop before that cancels an unstarted task). */
    private static void awaitDeviceListening() throws InterruptedException {
        // Polls up to 500 times, 5 ms apart, so about 2.5 s of sleep at most; if no frame is ever
        // found it returns without failing and the test goes on.
        for (int i = 0; i < 500; i++) {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // A frame of EsptouchTask on any live thread counts as the worker having
                    // started.
                    if (frame.getClassName().equals(EsptouchTask.class.getName())) {
                        return;
                    }
                }
            }
            Thread.sleep(5);
        }
    }
}
