/*
 * Bridges JavaScript calls to static CatEyeUtils methods, passing the module's context wherever
 * the utility takes one and keeping no state of its own. Login and P2P setup take string ids,
 * while the player, voice, SD card, configuration, battery, upgrade and IR calls take an integer
 * session supplied by the caller, so session bookkeeping lives on the JavaScript side and in
 * CatEyeUtils. Methods that take a JSONObject first unpack named keys into typed arguments.
 */
package com.telnovik.ubase.module;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.CatEyeUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UCatEye extends BaseModule {

    private static final String TAG = "UCatEye";

    @UniJSMethod(uiThread = false)
    public void onLogin(String uid, UniJSCallback callback) {
        CatEyeUtils.onLogin(getContext(), uid, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevInitP2P(String phoneUid, UniJSCallback callback) {
        CatEyeUtils.onDevInitP2P(getContext(), phoneUid, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevConnect(String devUid, UniJSCallback callback) {
        CatEyeUtils.onDevConnect(getContext(), devUid, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevInitPlayer(int sessionId, UniJSCallback callback) {
        CatEyeUtils.onDevInitPlayer(getContext(), sessionId, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevRestorePlayVideo(int width, UniJSCallback callback) {
        CatEyeUtils.onDevRestorePlayVideo(getContext(), width, callback);
    }

    /**
     * Calls the onDevRestorePlayVideo overload that also takes keySn, exposed to JavaScript under
     * a separate name.
     */
    @UniJSMethod(uiThread = false)
    public void onDevRestorePlayVideoForV300(int width, String keySn, UniJSCallback callback) {
        CatEyeUtils.onDevRestorePlayVideo(getContext(), width, keySn, callback);
    }

    /**
     * Voice calls take a session but no context, and stopPhoneVoice and stopSendVoice take no
     * session at all, so nothing in this class ties a stop to a particular session.
     */
    @UniJSMethod(uiThread = false)
    public void playPhoneVoice(int session) {
        CatEyeUtils.playPhoneVoice(session);
    }

    @UniJSMethod(uiThread = false)
    public void stopPhoneVoice() {
        CatEyeUtils.stopPhoneVoice();
    }

    @UniJSMethod(uiThread = false)
    public void startSendVoice(int session) {
        CatEyeUtils.startSendVoice(session);
    }

    @UniJSMethod(uiThread = false)
    public void stopSendVoice() {
        CatEyeUtils.stopSendVoice();
    }

    @UniJSMethod(uiThread = false)
    public void onDevDisconnect(int session) {
        CatEyeUtils.onDevDisconnect(session);
    }

    @UniJSMethod(uiThread = false)
    public void onDevDeInitP2P() {
        CatEyeUtils.onDevDeInitP2P();
    }

    @UniJSMethod(uiThread = false)
    public void onDestroyVoice() {
        CatEyeUtils.onDestroyVoice();
    }

    @UniJSMethod(uiThread = false)
    public void onUnDisposable() {
        CatEyeUtils.onUnDisposable();
    }

    @UniJSMethod(uiThread = false)
    public void onSettingWifiUp(JSONObject params, UniJSCallback callback) {
        // The key deviceAppType is passed as the key SN argument, and any missing key reaches
        // CatEyeUtils as a null string.
        String ssid = params.getString("SSID");
        String password = params.getString("password");
        String mKeySN = params.getString("deviceAppType");
        String serverIp = params.getString("serverIp");
        CatEyeUtils.onSettingWifiUp(getContext(), ssid, password, mKeySN, serverIp, callback);
    }

    /**
     * Reads the same four keys as onSettingWifiUp and differs only in the CatEyeUtils method it
     * calls.
     */
    @UniJSMethod(uiThread = false)
    public void onSettingWifiUpForHi3861L(JSONObject params, UniJSCallback callback) {
        String ssid = params.getString("SSID");
        String password = params.getString("password");
        String mKeySN = params.getString("deviceAppType");
        String serverIp = params.getString("serverIp");
        CatEyeUtils.onSettingWifiUpForHi3861L(getContext(), ssid, password, mKeySN, serverIp, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevCheckSdcardStatus(int session, UniJSCallback callback) {
        CatEyeUtils.onDevCheckSdcardStatus(getContext(), session, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevFormatSdcard(int session, UniJSCallback callback) {
        CatEyeUtils.onDevFormatSdcard(getContext(), session, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevGetSdcardRecord(JSONObject params, UniJSCallback callback) {
        String dateStr = params.getString("dateStr");
        // getInteger returns an Integer, so a missing session key fails when it is unboxed into
        // int, throwing a NullPointerException before CatEyeUtils is reached.
        int session = params.getInteger("session");
        CatEyeUtils.onDevGetSdcardRecord(getContext(), dateStr, session, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevGetBytesFromSdcard(JSONObject params, UniJSCallback callback) {
        String timeStr = params.getString("time");
        String videoName = params.getString("videoName");
        int session = params.getInteger("session");
        // The channel id comes from the key sessionId while session comes from the key session, so
        // the caller supplies them as two separate values.
        int channelId = params.getInteger("sessionId");
        // The file path joins time and videoName with a slash, so time t1 and videoName v.mp4 give
        // t1/v.mp4, and a missing key appears in the path as the text null.
        CatEyeUtils.onDevGetBytesFromSdcard(getContext(), timeStr + "/" + videoName, session, channelId, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevGetConfigInfo(int session, UniJSCallback callback) {
        CatEyeUtils.onDevGetConfigInfo(getContext(), session, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevGetBattery(int session, UniJSCallback callback) {
        CatEyeUtils.onDevGetBattery(getContext(), session, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevUpgrade(int session, UniJSCallback callback) {
        CatEyeUtils.onDevUpgrade(getContext(), session, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDevSetIRStatus(JSONObject params, UniJSCallback callback) {
        int session = params.getInteger("session");
        // irType is passed as the status argument, and both integers must be present for the same
        // unboxing reason as in onDevGetSdcardRecord.
        int status = params.getInteger("irType");
        CatEyeUtils.onDevSetIRStatus(getContext(), session, status, callback);
    }

}
