/*
 * Checks whether location is enabled and opens the system location settings. It also keeps at most
 * one receiver for the system broadcast sent when location providers change, reporting to a
 * uni-app JS callback.
 */
package com.telnovik.ubase.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.telnovik.ubase.bean.BroadcastReceiverData;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class GPSUtils {

    /**
     * The platform's action string for location provider changes, passed to BroadcastReceiverData
     * on registration.
     */
    private static final String ACTION = "android.location.PROVIDERS_CHANGED";
    private static BroadcastReceiverData mBroadcastReceiverData;
    private static final String TAG = "GPSUtils";

    /**
     * 打开系统定位设置页面
     *
     * @param context context
     */
    public static void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        context.startActivity(GPSIntent);
    }

    /**
     * 检测定位是否打开（GPS或网络定位）
     *
     * @param context context
     * @return true | false
     */
    public static boolean gpsIsOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either the satellite or the network provider is on. Only both being off gives
        // false.
        return gps || network;

    }
    public static void registerReceiver(Context context, UniJSCallback callback) {
        LogUtils.e(TAG,"registerReceiver");
        // A receiver from an earlier call is unregistered before a new one replaces it, so
        // repeated calls do not stack registrations.
        if(mBroadcastReceiverData != null){
            mBroadcastReceiverData.unregisterReceiver(context);
        }
        mBroadcastReceiverData = new BroadcastReceiverData();
        mBroadcastReceiverData.registerReceiver(context,ACTION,callback);
    }
    public static void unregisterReceiver(Context context) {
        LogUtils.e(TAG,"unregisterReceiver");
        // With a null context nothing is unregistered. In every case the field keeps its receiver
        // object.
        if(context!=null){
            if(mBroadcastReceiverData != null){
                mBroadcastReceiverData.unregisterReceiver(context);
            }
        }
    }
}
