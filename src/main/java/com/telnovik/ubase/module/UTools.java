/*
 * Gives the uni-app JavaScript side shortcuts to the Wi-Fi and location settings screens, a check
 * of whether location is on, and a live feed of location provider changes. registerReceiver
 * installs a BroadcastReceiver for PROVIDERS_CHANGED_ACTION on the application context and keeps
 * it in mReceiver. Each broadcast reruns locationIsOpen and pushes the state to a callback that is
 * kept alive. unregisterReceiver detaches the receiver, and registerReceiver calls it first so a
 * repeat call replaces the earlier receiver instead of adding another.
 */
package com.telnovik.ubase.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.R;
import com.telnovik.ubase.base.BaseModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@SuppressWarnings({"unused"})
public class UTools extends BaseModule {
    // Holds the receiver registered by registerReceiver, or null. The same object must be passed
    // back to unregister it.
    private BroadcastReceiver mReceiver;
    private static final String TAG = "UTools";


    @UniJSMethod(uiThread = false)
    public void openWiFiSettings() {
        if (null != mUniSDKInstance) {
            mUniSDKInstance.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @UniJSMethod(uiThread = false)
    public void openGPS() {
        if (null != mUniSDKInstance) {
            mUniSDKInstance.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * 定位是否开启
     */
    @UniJSMethod(uiThread = false)
    public boolean locationIsOpen() {
        if (null != mUniSDKInstance) {
            // Location counts as open when either the GPS or the network provider is enabled. The
            // method reports false when no SDK instance is attached.
            LocationManager locationManager = (LocationManager) mUniSDKInstance.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gps || network;
        }
        return false;
    }

    @UniJSMethod(uiThread = true)
    public void registerReceiver(UniJSCallback callback) {
        // Any earlier receiver is dropped first. After a second call only the newer callback
        // receives updates.
        unregisterReceiver();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) return;
                switch (action) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION: {
                        // 此处判断GPS是否打开
                        if (callback != null) {
                            // In the reply, code is always 0 and msg is a localized on/off text.
                            // data.gpsIsOpen holds the same result as locationIsOpen, which is
                            // true when either GPS or network location is on.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", 0);

                            // Both providers are re-read on each broadcast, so the reply gives the
                            // combined state rather than only the provider that changed.
                            boolean locationIsOpen = locationIsOpen();
                            if (locationIsOpen) {
                                jsonObject.put("msg", getContext().getString(R.string.gps_is_turned_on));
                            } else {
                                jsonObject.put("msg", getContext().getString(R.string.gps_is_turned_off));
                            }

                            JSONObject data = new JSONObject();
                            data.put("gpsIsOpen", locationIsOpen);
                            jsonObject.put("data", data);
                            // invokeAndKeepAlive keeps the JS callback usable, so every later
                            // broadcast can reach it. A plain invoke would allow only one reply.
                            callback.invokeAndKeepAlive(jsonObject);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (null != mUniSDKInstance) {
            Context mContext = mUniSDKInstance.getContext();
            if (mContext != null) {
                // The receiver is registered on the application context, and unregisterReceiver
                // removes it from that same context. Both sides must use the same context for the
                // removal to work.
                mContext.getApplicationContext().registerReceiver(mReceiver, filter);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void unregisterReceiver() {
        // Does nothing when no receiver is held or no context is available. mReceiver is cleared
        // only after it has been unregistered.
        if (mReceiver != null && null != mUniSDKInstance) {
            Context mContext = mUniSDKInstance.getContext();
            if (mContext != null) {
                mContext.getApplicationContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }

    public static int DEFAULT_VALUE_LOCATION = 1000;
}
