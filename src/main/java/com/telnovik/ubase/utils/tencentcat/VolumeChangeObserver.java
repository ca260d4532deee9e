/*
 * Registers one BroadcastReceiver for the system volume-change action and forwards STREAM_MUSIC
 * values to the listener set with setVolumeChangeListener. The receiver is created lazily and kept
 * in mReceiver. Repeated registerReceiver calls therefore add nothing, and unregisterReceiver
 * without a prior register does nothing. The listener can be set or replaced at any time, because
 * it is read again on each broadcast.
 */
package com.telnovik.ubase.utils.tencentcat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.telnovik.ubase.utils.LogUtils;

/**
 * Follows the system's music-stream volume through the volume-change broadcast and reports each new
 * value to one listener. Other streams (ring, alarm, ...) are ignored.
 */
public class VolumeChangeObserver {

    private static final String TAG = "VolumeChangeObserver";
    /**
     * The system sends this action after any stream volume is changed; the extras name the stream
     * and its new value.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private VolumeChangeListener mVolumeChangeListener;
    /**
     * Non-null exactly while registered; it guards both registerReceiver and unregisterReceiver.
     */
    private BroadcastReceiver mReceiver;

    public VolumeChangeObserver(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mVolumeChangeListener = listener;
    }

    public void registerReceiver() {
        // Without this check, a second call would register another receiver and every change would
        // be reported twice.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a stream type reads as -1, which never equals STREAM_MUSIC,
                // so it is dropped.
                if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) != AudioManager.STREAM_MUSIC) {
                    return;
                }
                // 广播里带有新音量，没有时读取当前音乐音量
                int volume = intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                LogUtils.i(TAG, "music volume " + volume);
                // Changes that arrive before a listener is set are only logged.
                if (mVolumeChangeListener != null) {
                    mVolumeChangeListener.onVolumeChanged(volume);
                }
            }
        };
        // Without a Handler, onReceive runs on the main thread, so the listener is called there.
        mContext.registerReceiver(mReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Cleared so that a later registerReceiver builds and registers a fresh receiver.
            mReceiver = null;
        }
    }
}
