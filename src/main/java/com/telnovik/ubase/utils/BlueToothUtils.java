/*
 * Forwards Bluetooth adapter on/off state changes to a uni-app JS callback through one
 * BroadcastReceiverData held in a static field. registerReceiver unregisters any earlier receiver
 * before creating and registering a new one, so only one listener is active at a time.
 */
package com.telnovik.ubase.utils;

import android.content.Context;

import com.telnovik.ubase.bean.BroadcastReceiverData;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 蓝牙操作相关工具类
 */
public class BlueToothUtils {

    private static String TAG = "BlueToothUtils";

    /**
     * The system's adapter state-changed action and the extra key that holds the new state, both
     * passed to BroadcastReceiverData.
     */
    private final static String ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";
    private final static String NAME = "android.bluetooth.adapter.extra.STATE";

    private static BroadcastReceiverData mBroadcastReceiverData;

    /**
     * 注册广播监听
     */
    public static void registerReceiver(Context context, UniJSCallback callback) {
        LogUtils.e(TAG, "registerReceiver");
        if (mBroadcastReceiverData != null) {
            mBroadcastReceiverData.unregisterReceiver(context);
        }
        mBroadcastReceiverData = new BroadcastReceiverData();
        mBroadcastReceiverData.registerReceiver(context, ACTION, NAME, callback);
    }

    /**
     * 反注册广播监听
     */
    public static void unregisterReceiver(Context context) {
        LogUtils.e(TAG, "unregisterReceiver");
        // A null context or no receiver registered yet makes this a no-op.
        if (context != null && mBroadcastReceiverData != null) {
            mBroadcastReceiverData.unregisterReceiver(context);
        }
    }
}
