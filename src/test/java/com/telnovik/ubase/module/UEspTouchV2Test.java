/*
 * Checks the provisioning answers of UEspTouchV2, reusing UEspTouchTest.params for the request. A
 * successful start answers once with the device's address and BSSID, and a later onStop answers
 * the same callback again with -1, so that callback stays live after its first answer. An empty
 * SSID answers -3 and gives the reason in the message.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UEspTouchV2Test {

    @Test
    public void onStartAnswersThenOnStopStops() {
        UEspTouchV2 module = new Page().module(new UEspTouchV2());
        RecordingCallback callback = new RecordingCallback();
        module.onStart(UEspTouchTest.params("home"), callback);
        JSONObject answer = (JSONObject) callback.await(1, 5000).last();
        assertEquals(200, answer.get("code"));
        assertEquals("Network configuration is successful", answer.get("msg"));
        assertEquals("{\"address\":\"127.0.0.15\",\"bssid\":\"aa:bb:cc:dd:ee:0f\"}", JSON.toJSONString(answer.get("data")));

        module.onStop();
        // There is no await here: the stop answer has to be recorded by the time onStop returns,
        // which makes two answers in all.
        answer = (JSONObject) callback.last();
        assertEquals(2, callback.answers.size());
        assertEquals(-1, answer.get("code"));
        assertEquals("Stop configuration", answer.get("msg"));
    }

    @Test
    public void onStartFailsForAnEmptySsid() {
        UEspTouchV2 module = new Page().module(new UEspTouchV2());
        RecordingCallback callback = new RecordingCallback();
        module.onStart(UEspTouchTest.params(""), callback);
        JSONObject answer = (JSONObject) callback.await(1, 5000).last();
        assertEquals(-3, answer.get("code"));
        assertEquals("Network configuration failed：SSID is empty", answer.get("msg"));
        // onStop is called after the failure as well, and nothing is asserted about it.
        module.onStop();
    }
}
