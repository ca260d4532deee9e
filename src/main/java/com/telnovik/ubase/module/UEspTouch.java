/*
 * Starts and stops an EspTouch Wi-Fi provisioning run from JavaScript by packing SSID, BSSID and
 * password into an EspTouchOptions and passing it to EspTouchUtils.
 */
package com.telnovik.ubase.module;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.bean.EspTouchOptions;
import com.telnovik.ubase.utils.EspTouchUtils;
import com.telnovik.ubase.utils.LogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UEspTouch extends BaseModule {

    private static final String TAG = "UEspTouch";

    @UniJSMethod(uiThread = false)
    public void onStart(JSONObject params, UniJSCallback callback) {

        LogUtils.e(TAG, "onStart");

        String SSID = params.getString("SSID");
        String BSSID = params.getString("BSSID");
        String password = params.getString("password");

        EspTouchOptions options = new EspTouchOptions();
        options.setSSID(SSID);
        options.setBSSID(BSSID);
        options.setPassword(password);

        // Takes the context from mUniSDKInstance rather than getContext(), and EspTouchUtils
        // receives null when there is no instance; missing JSON keys reach the options as null
        // strings.
        EspTouchUtils.onStart(mUniSDKInstance != null ? mUniSDKInstance.getContext() : null, options, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onStop() {
        LogUtils.e(TAG, "onStop");
        EspTouchUtils.onStop();
    }

}
