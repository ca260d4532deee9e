// Stand-in for Tencent's video SDK talkback recorder (not served here). It records nothing: it
// keeps whether talkback recording runs, for which device and in which form, and logs it.
package com.tencent.iot.video.link.util.audio;

import android.content.Context;
import android.util.Log;

public class AudioRecordUtil {

    private static final String TAG = "AudioRecordUtil";

    private final String mDeviceId;
    private final int mSampleRate;
    private boolean mFlv;
    private boolean mRecording;

    public AudioRecordUtil(Context context, String deviceId, int sampleRate, int channel, int bitDepth, boolean flag1, boolean flag2) {
        mDeviceId = deviceId;
        mSampleRate = sampleRate;
    }

    /** Whether the recorded speech is packed as FLV before it is sent. */
    public void recordSpeakFlv(boolean flv) {
        mFlv = flv;
    }

    public void start() {
        if (!mRecording) {
            mRecording = true;
            Log.i(TAG, "recording " + (mFlv ? "flv" : "pcm") + " speech at " + mSampleRate + " Hz for " + mDeviceId);
        }
    }

    public void stop() {
        if (mRecording) {
            mRecording = false;
            Log.i(TAG, "recording stopped for " + mDeviceId);
        }
    }
}
