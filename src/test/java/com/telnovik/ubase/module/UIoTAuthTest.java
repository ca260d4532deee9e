/*
 * Tests UIoTAuth's family and device-binding requests, with USoftAP on the same Page provisioning
 * the devices. signIn gives each test a token unique to it, and families, bind tokens and devices
 * are kept per token; switching to "other-" plus the token checks that separation. A device is put
 * in range under product PROD1, provisioned with a bind token from getBindDevToken, then bound
 * with wifiBindDevice. call waits for one answer, and data insists on code 200 before returning
 * the payload.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;
import com.tencent.iot.explorer.link.core.link.service.SoftAPService;

import java.util.UUID;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIoTAuthTest {

    private final Page page = new Page();
    private final UIoTAuth auth = page.module(new UIoTAuth());
    private final USoftAP softAP = page.module(new USoftAP());
    /**
     * JUnit builds a new instance for each test, so each test gets its own Page, modules and
     * random user token.
     */
    private final String user = "user-" + UUID.randomUUID();

    @Before
    public void signIn() {
        auth.openLog(true);
        auth.init("secret-id", "secret-key");
        auth.setAppKey("app-key");
        auth.setToken(user);
        // An expiry of "0" lets requests through, while a past value in epoch seconds is refused.
        auth.setExpireAt("0");
    }

    /**
     * Waits up to 5 s for one answer and returns the last one as JSON.
     */
    private static JSONObject call(Consumer<RecordingCallback> request) {
        RecordingCallback cb = new RecordingCallback();
        request.accept(cb);
        return (JSONObject) cb.await(1, 5000).last();
    }

    private static JSONObject data(JSONObject answer) {
        // When code isn't 200, fails with the answer's msg as the assertion message.
        assertEquals(answer.getString("msg"), 200, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    private String family(String name) {
        return data(call(cb -> auth.createFamily(name, "room", cb))).getString("FamilyId");
    }

    /** Provisions the device in range with a fresh bind token; returns the bind params for wifiBindDevice. */
    private JSONObject provision(String deviceName) {
        SoftAPService.putDeviceInRange("PROD1", deviceName);
        String bindToken = data(call(auth::getBindDevToken)).getString("Token");
        // USoftAPTest.task builds a provisioning task for SSID home carrying the bind token; the
        // device data it returns gets the token added back for binding.
        JSONObject device = data(call(cb -> softAP.start(USoftAPTest.task("home", bindToken), cb)));
        return device.fluentPut("bindDeviceToken", bindToken);
    }

    private JSONObject bind(String familyId) {
        // A random device name on each call keeps every bind distinct.
        JSONObject params = provision("dev-" + UUID.randomUUID()).fluentPut("familyId", familyId);
        data(call(cb -> auth.wifiBindDevice(params, cb)));
        return params;
    }

    @Test
    public void createsAndPagesFamiliesPerToken() {
        family("A");
        family("B");
        family("C");
        // Offset 1 and limit 1 over A, B and C pick B alone, while Total still counts all three.
        JSONObject page = data(call(cb -> auth.getFamilyList(1, 1, cb)));
        assertEquals(3, page.getIntValue("Total"));
        assertEquals("B", page.getJSONArray("FamilyList").getJSONObject(0).getString("FamilyName"));
        assertEquals(1, page.getJSONArray("FamilyList").size());

        // An empty name is refused with -1.
        JSONObject empty = call(cb -> auth.createFamily("", "room", cb));
        assertEquals(-1, empty.getIntValue("code"));
        assertEquals("family name is empty", empty.getString("msg"));

        auth.setToken("other-" + user);
        assertEquals(0, data(call(cb -> auth.getFamilyList(0, 10, cb))).getIntValue("Total"));
    }

    @Test
    public void refusesRequestsWithoutTokenOrAfterExpiry() {
        auth.setToken("");
        JSONObject noToken = call(cb -> auth.getFamilyList(0, 10, cb));
        assertEquals(-1, noToken.getIntValue("code"));
        assertEquals("user not signed in: no token", noToken.getString("msg"));

        auth.setToken(user);
        long now = System.currentTimeMillis() / 1000;
        // Expiry is in epoch seconds; one second in the past is refused with a message starting
        // "token expired".
        auth.setExpireAt(String.valueOf(now - 1));
        JSONObject expired = call(cb -> auth.getBindDevToken(cb));
        assertEquals(-1, expired.getIntValue("code"));
        assertTrue(expired.getString("msg").startsWith("token expired"));

        auth.setExpireAt(String.valueOf(now + 3600));
        data(call(auth::getBindDevToken));
    }

    @Test
    public void bindsTheDeviceProvisionedWithTheBindToken() {
        String familyId = family("home");
        String bindToken = data(call(auth::getBindDevToken)).getString("Token");
        // A fresh token has State 1, and State 2 once a device has been provisioned with it.
        assertEquals(1, data(call(cb -> auth.checkDeviceBindTokenState(bindToken, cb))).getIntValue("State"));

        SoftAPService.putDeviceInRange("PROD1", "dev-" + UUID.randomUUID());
        JSONObject params = data(call(cb -> softAP.start(USoftAPTest.task("home", bindToken), cb)))
                .fluentPut("bindDeviceToken", bindToken).fluentPut("familyId", familyId);
        assertEquals(2, data(call(cb -> auth.checkDeviceBindTokenState(bindToken, cb))).getIntValue("State"));

        JSONObject otherDevice = ((JSONObject) params.clone()).fluentPut("deviceName", "dev-" + UUID.randomUUID());
        // The same token with a different device name is refused, since the token binds only the
        // device provisioned with it.
        assertEquals(-1, call(cb -> auth.wifiBindDevice(otherDevice, cb)).getIntValue("code"));

        JSONObject device = data(call(cb -> auth.wifiBindDevice(params, cb)));
        assertEquals(familyId, device.getString("FamilyId"));
        assertEquals(params.getString("deviceName"), device.getString("DeviceName"));

        // Binding the same params a second time is refused as already bound.
        JSONObject again = call(cb -> auth.wifiBindDevice(params, cb));
        assertTrue(again.getString("msg").startsWith("device already bound"));
        auth.setToken("other-" + user);
        // A token's state is visible only to the user who got it.
        assertEquals(-1, call(cb -> auth.checkDeviceBindTokenState(bindToken, cb)).getIntValue("code"));
    }

    @Test
    public void listsAndDeletesTheDevicesOfAFamily() {
        String familyId = family("home");
        JSONObject first = bind(familyId);
        JSONObject second = bind(familyId);
        bind(familyId);
        bind(family("office"));

        // deviceList(familyId, role, offset): IoTAuthUtils takes these two as offset and limit
        JSONObject page = data(call(cb -> auth.deviceList(familyId, 1, 2, cb)));
        // Three devices are in home and one in office, so Total counts only home's three; offset 1
        // with limit 2 returns the second and third bound, second first.
        assertEquals(3, page.getIntValue("Total"));
        JSONArray devices = page.getJSONArray("DeviceList");
        assertEquals(2, devices.size());
        assertEquals(second.getString("deviceName"), devices.getJSONObject(0).getString("DeviceName"));

        data(call(cb -> auth.deleteDevice("PROD1", first.getString("deviceName"), familyId, cb)));
        assertEquals(2, data(call(cb -> auth.deviceList(familyId, 0, 10, cb))).getIntValue("Total"));
        // Deleting a device that is already deleted answers -1, and so does listing a family that
        // doesn't exist.
        assertEquals(-1, call(cb -> auth.deleteDevice("PROD1", first.getString("deviceName"), familyId, cb))
                .getIntValue("code"));
        assertEquals(-1, call(cb -> auth.deviceList("no-family", 0, 10, cb)).getIntValue("code"));
    }

    @Test
    public void answersDataAndInfoForBoundDevicesOnly() {
        String familyId = family("home");
        String name = bind(familyId).getString("deviceName");

        JSONObject shadow = data(call(cb -> auth.deviceData("PROD1", name, cb)));
        // deviceData answers the device's data, where wifi_ssid holds home, the SSID it was
        // provisioned with.
        assertEquals("home", shadow.getJSONObject("Data").getJSONObject("wifi_ssid").getString("Value"));
        JSONObject info = data(call(cb -> auth.getDeviceInfo("PROD1", name, cb)));
        assertEquals(familyId, info.getString("FamilyId"));

        String unbound = provision("dev-" + UUID.randomUUID()).getString("deviceName");
        // A device that is provisioned but unbound has no info.
        assertEquals(-1, call(cb -> auth.getDeviceInfo("PROD1", unbound, cb)).getIntValue("code"));
        auth.setToken("other-" + user);
        JSONObject foreign = call(cb -> auth.deviceData("PROD1", name, cb));
        // Under another token the bound device counts as not bound, and the message names it as
        // product/device.
        assertEquals("device not bound: PROD1/" + name, foreign.getString("msg"));
    }
}
