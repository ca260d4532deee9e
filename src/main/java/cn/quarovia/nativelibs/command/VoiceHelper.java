/*
 * Wraps one MediaEco instance to switch phone-side audio playback and sending on and off. Call
 * init first: every other method does nothing while mediaEco is null, and destroyVoice
 * deinitializes it and sets it back to null, so a later init is needed to use it again. The
 * overload of playPhoneVoice that takes a session id also sends command '1' with "0" through
 * DevHelper before it enables playback.
 */
package cn.quarovia.nativelibs.command;

import cn.quarovia.nativelibs.utils.LogUtil;

import com.application.MediaEco;

public class VoiceHelper {

private final String TAG = "VoiceHelper";

private MediaEco mediaEco;

public void init(int preview) {
LogUtil.d(TAG, "init");
        mediaEco = new MediaEco();
        // A record state other than 1 is only logged; initialization still goes ahead.
        if (mediaEco.getAudioRecordState() != 1) {
        LogUtil.e(TAG, "initialization voice failed");
        }
        mediaEco.initialization(preview);
        }

        /**
        * 播放手机端的声音
        *
        * @param sessionId 会话ID
        */
        public void playPhoneVoice(int sessionId) {
        LogUtil.i(TAG, "playPhoneVoice:" + sessionId);
        LogUtil.d(TAG, "playPhoneVoice:"
        + DevHelper.getDevHelper().devSendCommand('1', "0", sessionId));
        if (mediaEco != null) {
        mediaEco.AudioEnable();
        }
        }

/**
 * 播放手机端的声音
 */
public void playPhoneVoice() {
        LogUtil.d(TAG, "playPhoneVoice");
        if (mediaEco != null) {
        mediaEco.AudioEnable();
        }
        }

/**
 * 停止播放手机端的声音
 */
public void stopPhoneVoice() {
        LogUtil.d(TAG, "stopPhoneVoice");
        if (mediaEco != null) {
        mediaEco.AudioDisable();
        }
        }

/**
 * 发送手机端的声音
 */
public void startSendVoice() {
        LogUtil.d(TAG, "startSendVoice");
        if (mediaEco != null) {
        // Playback is switched off before sending starts, so the phone does not play audio while
        // it sends.
        mediaEco.AudioDisable();
        mediaEco.sendAudioStart();
        }
        }

/**
 * 停止发送手机端的声音
 */
public void stopSendVoice() {
        LogUtil.d(TAG, "stopSendVoice");
        if (mediaEco != null) {
        mediaEco.sendAudioStop();
        }
        }

/**
 * 释放当前资源
 */
public void destroyVoice() {
        LogUtil.d(TAG, "destroyVoice");
        if (mediaEco != null) {
        mediaEco.deInitialization();
        mediaEco = null;
        }
        }

}
