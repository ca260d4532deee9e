/*
 * Passes JavaScript GPS calls to GPSUtils with the module's context: openGPS, a boolean on/off
 * query, and registering or unregistering a receiver that reports through the given callback.
 */
package com.telnovik.ubase.module;

import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.GPSUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UGPS extends BaseModule {

    private static final String TAG = "UGPS";

    @UniJSMethod(uiThread = false)
    public void openGPS() {
        GPSUtils.openGPS(getContext());
    }

    @UniJSMethod(uiThread = false)
    public boolean getGPSState() {
        // The JavaScript name getGPSState maps to GPSUtils.gpsIsOpen, so true means open.
        return GPSUtils.gpsIsOpen(getContext());
    }

    @UniJSMethod(uiThread = false)
    public void registerReceiver(UniJSCallback callback) {
        GPSUtils.registerReceiver(getContext(), callback);
    }

    @UniJSMethod(uiThread = false)
    public void unregisterReceiver() {
        GPSUtils.unregisterReceiver(getContext());
    }
}
