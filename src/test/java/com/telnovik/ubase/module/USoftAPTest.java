/*
 * Runs USoftAP provisioning on a Robolectric page with SoftAPService's test hooks and checks the
 * JSON answers. A successful start answers code 200 with the registered product id and device
 * name, a current timestamp and a 40-digit hex signature. A blank SSID or a null token answers -1,
 * and stop keeps any answer from arriving. task() builds the request that each test varies.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;
import com.tencent.iot.explorer.link.core.link.service.SoftAPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USoftAPTest {

    private final USoftAP softAP = new Page().module(new USoftAP());

    /**
     * The fixed fields come from a JSON literal, while ssid and accessToken are set afterwards so
     * tests can blank them.
     */
    static JSONObject task(String ssid, String accessToken) {
        return JSONObject.parseObject("{\"bssid\":\"aa:bb:cc:dd:ee:ff\",\"location\":\"gps\",\"password\":\"pw\","
                + "\"region\":\"ap-guangzhou\",\"timeoutSecond\":60}")
                .fluentPut("ssid", ssid).fluentPut("accessToken", accessToken);
    }

    @Test
    public void startAnswersWithTheDevicesSignedInfo() {
        // Registers the device that provisioning should find; the answer must echo these two
        // values.
        SoftAPService.putDeviceInRange("PROD1", "lamp_1");
        // In seconds like the answer's timestamp, so the >= check shows the timestamp was taken
        // during this call.
        long before = System.currentTimeMillis() / 1000;
        RecordingCallback cb = new RecordingCallback();
        softAP.start(task("home", "tok-a"), cb);

        JSONObject answer = (JSONObject) cb.await(1, 5000).last();
        assertEquals(200, answer.getIntValue("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("PROD1", data.getString("productId"));
        assertEquals("lamp_1", data.getString("deviceName"));
        assertTrue(data.getLongValue("timestamp") >= before);
        assertTrue(data.getString("signature").matches("[0-9a-f]{40}"));
    }

    @Test
    public void startWithoutTimeoutStillProvisions() {
        RecordingCallback cb = new RecordingCallback();
        softAP.start(task("home", "tok-c").fluentRemove("timeoutSecond"), cb);
        assertEquals(200, ((JSONObject) cb.await(1, 5000).last()).getIntValue("code"));
    }

    @Test
    public void failsWithoutSsidOrTokenAndStopSilencesTheDevice() {
        // An empty ssid and a null token, each expected to fail with the same -1 answer.
        for (JSONObject task : new JSONObject[]{task("", "tok"), task("home", null)}) {
            RecordingCallback cb = new RecordingCallback();
            softAP.start(task, cb);
            JSONObject answer = (JSONObject) cb.await(1, 5000).last();
            assertEquals(-1, answer.getIntValue("code"));
            assertEquals("配网失败", answer.getString("msg"));
        }

        RecordingCallback stopped = new RecordingCallback();
        softAP.start(task("home", "tok-b"), stopped);
        softAP.stop();
        // 300 ms with no answer is taken as showing that stop silenced the pending start.
        stopped.await(1, 300);
        assertTrue(stopped.answers.isEmpty());
    }
}
