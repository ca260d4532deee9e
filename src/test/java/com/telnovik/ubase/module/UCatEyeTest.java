/*
 * Exercises the UCatEye module one behaviour per test: login, P2P connect and disconnect, player
 * start and resume, talkback speak modes, SD card records, Wi-Fi setup, config, battery, IR and
 * upgrade. Each test begins with CatEye.start() and a UCatEye built on a new Page. Most requests
 * go through CatEye.call with a lambda that hands the callback to the module, and the test reads
 * the JSON answer's code (200, 0, -1 or -2 here) and its data. Sessions come either from
 * onDevInitP2P followed by onDevConnect, or from CatEye.session.
 */
package com.telnovik.ubase.module;

import static com.telnovik.ubase.testing.CatEye.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.telnovik.ubase.testing.CatEye;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UCatEyeTest {

    /**
     * Rebuilt before every test by start(), so no test reuses another test's module.
     */
    private UCatEye module;

    @Before
    public void start() {
        CatEye.start();
        module = new Page().module(new UCatEye());
    }

    /**
     * Reads data.speakType from the config answer as a string; the talkback tests expect "0", "1"
     * or "2".
     */
    private String speakType(int session) {
        return call(cb -> module.onDevGetConfigInfo(session, cb)).getJSONObject("data").getString("speakType");
    }

    @Test
    public void loginAnswersTheServersDeviceOrItsError() {
        // The account has spaces on both sides and still logs in with 200, and data.did must equal
        // Native.DID.
        JSONObject ok = call(cb -> module.onLogin(" QV0120240501A7 ", cb));
        assertEquals(200, ok.getIntValue("code"));
        assertEquals(Native.DID, ok.getJSONObject("data").getString("did"));
        // An unrecognised account answers code -2 with a message in place of data.
        JSONObject unknown = call(cb -> module.onLogin("QV0320231120C9", cb));
        assertEquals(-2, unknown.getIntValue("code"));
        assertEquals("Login failed: unknown account or device", unknown.getString("msg"));
    }

    @Test
    public void p2pConnectsTheKnownDeviceUntilDisconnected() {
        // Before onDevInitP2P, even the known device refuses to connect with -1.
        assertEquals(-1, call(cb -> module.onDevConnect(Native.DID, cb)).getIntValue("code"));
        assertEquals(200, call(cb -> module.onDevInitP2P("phone-01", cb)).getIntValue("code"));
        // After init, a device id other than Native.DID still answers -1.
        assertEquals(-1, call(cb -> module.onDevConnect("QVLK-000204-PMWQA", cb)).getIntValue("code"));
        JSONObject connected = call(cb -> module.onDevConnect(Native.DID, cb));
        // The session number taken from data.session is what every later device request on this
        // link uses.
        int session = connected.getJSONObject("data").getIntValue("session");
        assertEquals(200, connected.getIntValue("code"));
        assertEquals(200, call(cb -> module.onDevGetBattery(session, cb)).getIntValue("code"));
        // onDevDisconnect takes no callback; the battery request after it shows the session is
        // closed by answering -1.
        module.onDevDisconnect(session);
        assertEquals(-1, call(cb -> module.onDevGetBattery(session, cb)).getIntValue("code"));
        // Deinit undoes the init, so connecting the same device fails again, as it did at the
        // start.
        module.onDevDeInitP2P();
        assertEquals(-1, call(cb -> module.onDevConnect(Native.DID, cb)).getIntValue("code"));
    }

    @Test
    public void playerStartsAndResumesOnlyOnAnOpenSession() {
        call(cb -> module.onDevInitP2P("phone-01", cb));
        int session = call(cb -> module.onDevConnect(Native.DID, cb)).getJSONObject("data").getIntValue("session");
        // Resuming video before onDevInitPlayer fails, so the player has to be initialised on the
        // session first.
        assertEquals(-1, call(cb -> module.onDevRestorePlayVideo(session, cb)).getIntValue("code"));
        JSONObject init = call(cb -> module.onDevInitPlayer(session, cb));
        assertEquals(true, init.getJSONObject("data").getBoolean("initResult"));
        assertEquals(200, call(cb -> module.onDevRestorePlayVideo(session, cb)).getIntValue("code"));
        // The V300 form takes a flip value, and the config answer reports it back under VideoFlip
        // as the same string "180".
        assertEquals(200, call(cb -> module.onDevRestorePlayVideoForV300(session, "180", cb)).getIntValue("code"));
        assertEquals("180", call(cb -> module.onDevGetConfigInfo(session, cb)).getJSONObject("data").getString("VideoFlip"));
        // Session 0 was never opened; initialising a player on it answers -2 rather than -1.
        assertEquals(-2, call(cb -> module.onDevInitPlayer(0, cb)).getIntValue("code"));
    }

    @Test
    public void talkbackSwitchesTheDevicesSpeakMode() {
        // CatEye.session yields an open session for the module in one call.
        int session = CatEye.session(module);
        // Playing the phone's voice sets speak mode 1, and sending voice moves it to 2.
        module.playPhoneVoice(session);
        assertEquals("1", speakType(session));
        module.startSendVoice(session);
        assertEquals("2", speakType(session));
        module.stopSendVoice();
        module.playPhoneVoice(session);
        // Stopping the send, then playing and stopping the phone voice, brings the mode back to 0.
        module.stopPhoneVoice();
        assertEquals("0", speakType(session));
        module.startSendVoice(session);
        // onDestroyVoice also brings the mode back to 0 while sending is active.
        module.onDestroyVoice();
        assertEquals("0", speakType(session));
    }

    @Test
    public void talkbackWorksOnANewSessionAfterVoiceIsDestroyed() {
        int first = CatEye.session(module);
        module.playPhoneVoice(first);
        module.onDestroyVoice();
        module.onDevDisconnect(first);
        // After destroying voice and disconnecting, talkback still works on a second session:
        // startSendVoice alone reaches mode 2.
        int session = CatEye.session(module);
        module.startSendVoice(session);
        assertEquals("2", speakType(session));
    }

    @Test
    public void requestsOnAClosedSessionAnswerAFailure() {
        int session = CatEye.session(module);
        module.onDevDisconnect(session);
        // The query carries the closed session inside its JSON body, and it is refused with -1
        // just like the request that takes a session number.
        JSONObject query = JSONObject.parseObject("{dateStr:'20240501',session:" + session + "}");
        assertEquals(-1, call(cb -> module.onDevGetSdcardRecord(query, cb)).getIntValue("code"));
        assertEquals(-1, call(cb -> module.onDevUpgrade(session, cb)).getIntValue("code"));
    }

    @Test
    public void wifiSetupReachesTheAccessPointInBothForms() {
        // The SSID is padded with spaces and the password has nine characters; both setup forms
        // accept them.
        JSONObject params = JSONObject.parseObject("{SSID:' home ',password:'secret123',deviceAppType:'cateye',serverIp:'127.0.0.1'}");
        JSONObject ok = call(cb -> module.onSettingWifiUp(params, cb));
        assertEquals(200, ok.getIntValue("code"));
        assertEquals(true, ok.getJSONObject("data").getBoolean("status"));
        assertEquals(200, call(cb -> module.onSettingWifiUpForHi3861L(params, cb)).getIntValue("code"));
        // With a five-character password the Hi3861L form answers -1.
        params.put("password", "short");
        assertEquals(-1, call(cb -> module.onSettingWifiUpForHi3861L(params, cb)).getIntValue("code"));
    }

    @Test
    public void sdcardListsOpensAndFormatsRecordings() {
        int session = CatEye.session(module);
        assertEquals(200, call(cb -> module.onDevCheckSdcardStatus(session, cb)).getIntValue("code"));
        JSONObject query = JSONObject.parseObject("{dateStr:'20240501',session:" + session + "}");
        // The records for 20240501 come back as an array in data, three of them, with the first at
        // 09:30:15.
        JSONArray records = call(cb -> module.onDevGetSdcardRecord(query, cb)).getJSONArray("data");
        assertEquals(3, records.size());
        assertEquals("09:30:15", records.getJSONObject(0).getString("time"));
        // A file is addressed by its day in time and its videoName; sessionId goes alongside the
        // session number.
        JSONObject file = JSONObject.parseObject("{time:'20240501',videoName:'121500.h264',session:" + session + ",sessionId:3}");
        assertEquals(150, call(cb -> module.onDevGetBytesFromSdcard(file, cb)).getJSONObject("data").getIntValue("byteSize"));
        // A video name that has no recording answers -1.
        file.put("videoName", "000000.h264");
        assertEquals(-1, call(cb -> module.onDevGetBytesFromSdcard(file, cb)).getIntValue("code"));
        assertEquals(200, call(cb -> module.onDevFormatSdcard(session, cb)).getIntValue("code"));
        // After formatting, the same day lists no recordings at all.
        assertEquals(0, call(cb -> module.onDevGetSdcardRecord(query, cb)).getJSONArray("data").size());
    }

    @Test
    public void configBatteryIrAndUpgradeFollowTheDevice() {
        int session = CatEye.session(module);
        assertEquals("85", call(cb -> module.onDevGetBattery(session, cb)).getJSONObject("data").getString("battery"));
        // irType is sent as a number and is read back from the config as the string "2" under
        // infrared.
        JSONObject ir = JSONObject.parseObject("{session:" + session + ",irType:2}");
        assertEquals(200, call(cb -> module.onDevSetIRStatus(ir, cb)).getIntValue("code"));
        JSONObject config = call(cb -> module.onDevGetConfigInfo(session, cb)).getJSONObject("data");
        assertEquals("2", config.getString("infrared"));
        assertEquals("V3.1.2", config.getString("version"));
        // Three upgrade calls in a row answer 0, then 200, then -1, and afterwards the config
        // reports V3.1.5 where it reported V3.1.2 before.
        assertEquals(0, call(cb -> module.onDevUpgrade(session, cb)).getIntValue("code"));
        assertEquals(200, call(cb -> module.onDevUpgrade(session, cb)).getIntValue("code"));
        assertEquals(-1, call(cb -> module.onDevUpgrade(session, cb)).getIntValue("code"));
        assertEquals("V3.1.5", call(cb -> module.onDevGetConfigInfo(session, cb)).getJSONObject("data").getString("version"));
    }

    @Test
    public void unDisposableDropsPendingAnswers() {
        int session = CatEye.session(module);
        RecordingCallback callback = new RecordingCallback();
        // The battery request is still pending when onUnDisposable runs, so its callback must hear
        // nothing: await(1, 300) gives an answer up to 300 ms to arrive, and the list stays empty.
        module.onDevGetBattery(session, callback);
        module.onUnDisposable();
        assertTrue(callback.await(1, 300).answers.isEmpty());
    }
}
