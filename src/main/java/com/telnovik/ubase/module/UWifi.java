/*
 * Lets the uni-app JavaScript side open the Wi-Fi settings screen and read Wi-Fi details and the
 * network type. The two reads are delegated to WifiUtils and NetWorkUtils. Each method stops early
 * when getContext() yields null.
 */
package com.telnovik.ubase.module;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.bean.WifiData;
import com.telnovik.ubase.utils.NetWorkUtils;
import com.telnovik.ubase.utils.WifiUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class UWifi extends BaseModule {
    private static final String TAG = "UWifi";

    @UniJSMethod(uiThread = false)
    public void openWiFiSetting() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * 获取 WiFi 信息
     */
    @UniJSMethod(uiThread = false)
    public WifiData getWifiInfo() {
        Context context = getContext();
        if (context != null) {
            return WifiUtils.getWifiInfo(context);
        }
        // A null return tells the caller that no context was available.
        return null;
    }

    /**
     * 获取网络类型
     */
    @UniJSMethod(uiThread = false)
    public int getNetWorkState() {
        Context context = getContext();
        if (context != null) {
            return NetWorkUtils.getNetWorkState(context);
        }
        // Returns -1 when no context is available. Otherwise the value comes from
        // NetWorkUtils.getNetWorkState.
        return -1;
    }
}
