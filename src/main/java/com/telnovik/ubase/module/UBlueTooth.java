/*
 * Exposes Bluetooth broadcast listening to JavaScript: registerReceiver hands the module's context
 * and a callback to BlueToothUtils, and unregisterReceiver releases the receiver using the same
 * context.
 */
package com.telnovik.ubase.module;

import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.BlueToothUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UBlueTooth extends BaseModule {

    private static final String TAG = "UBlueTooth";

    @UniJSMethod(uiThread = false)
    public void registerReceiver(UniJSCallback callback) {
        BlueToothUtils.registerReceiver(getContext(), callback);
    }

    @UniJSMethod(uiThread = false)
    public void unregisterReceiver() {
        BlueToothUtils.unregisterReceiver(getContext());
    }

}
