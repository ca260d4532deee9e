/*
 * Offers the same JavaScript surface as UEspTouch, but builds its options for EspTouchV2Utils, and
 * both methods are annotated to run on the UI thread rather than a background thread.
 */
package com.telnovik.ubase.module;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.bean.EspTouchOptions;
import com.telnovik.ubase.utils.EspTouchV2Utils;
import com.telnovik.ubase.utils.LogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UEspTouchV2 extends BaseModule {

    private static final String TAG = "UEspTouchV2";

    @UniJSMethod(uiThread = true)
    public void onStart(JSONObject params, UniJSCallback callback) {

        LogUtils.e(TAG, "onStart");

        EspTouchOptions options = new EspTouchOptions();

        String SSID = params.getString("SSID");
        String BSSID = params.getString("BSSID");
        String password = params.getString("password");

        options.setSSID(SSID);
        options.setBSSID(BSSID);
        options.setPassword(password);

        // Passes null instead of a context when mUniSDKInstance is absent, and any missing JSON
        // key reaches the options as a null string.
        EspTouchV2Utils.onStart(mUniSDKInstance != null ? mUniSDKInstance.getContext() : null, options, callback);
    }

    @UniJSMethod(uiThread = true)
    public void onStop() {
        LogUtils.e(TAG, "onStop");
        EspTouchV2Utils.onStop();
    }

}
