// Stand-in for MediaEco of the cat-eye device's JNI library (com.application), which can't be had:
// the phone side of talkback (the device's 8 kHz audio to the phone speaker, the phone microphone
// to the device). It keeps its switches and hands them to the device stand-in (Native), whose
// config reports them as speakType.
package com.application;

public class MediaEco {

    private int mSession = -1;
    private boolean mListen;
    private boolean mTalk;

    /** 1: the microphone recorder is ready. */
    public int getAudioRecordState() {
        return 1;
    }

    public void initialization(int session) {
        mSession = session;
    }

    public void AudioEnable() {
        mListen = true;
        Native.audio(mSession, mListen, mTalk);
    }

    public void AudioDisable() {
        mListen = false;
        Native.audio(mSession, mListen, mTalk);
    }

    public void sendAudioStart() {
        mTalk = true;
        Native.audio(mSession, mListen, mTalk);
    }

    public void sendAudioStop() {
        mTalk = false;
        Native.audio(mSession, mListen, mTalk);
    }

    public void deInitialization() {
        mListen = mTalk = false;
        Native.audio(mSession, false, false);
        mSession = -1;
    }
}
