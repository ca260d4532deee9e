/*
 * Starts and stops SoftAP device provisioning for the uni-app JavaScript side. start copies the
 * token, Wi-Fi credentials, region, location and timeout from params into a new LinkTask. It then
 * passes that task, the context and the callback to SoftAPUtils.start. stop only calls
 * SoftAPUtils.stop.
 */
package com.telnovik.ubase.module;

import android.location.Location;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.SoftAPUtils;
import com.tencent.iot.explorer.link.core.link.entity.LinkTask;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class USoftAP extends BaseModule {
    private static final String TAG = "USoftAP";

    @UniJSMethod(uiThread = false)
    public void start(JSONObject params, UniJSCallback callback) {
        // If params or callback is null, nothing starts and no reply is sent. A missing string key
        // reaches the task as null.
        if (params != null && callback != null) {
            LinkTask task = new LinkTask();

            String accessToken = params.getString("accessToken");
            String bssid = params.getString("bssid");
            String location = params.getString("location");
            String password = params.getString("password");
            String region = params.getString("region");
            String ssid = params.getString("ssid");
            // fastjson getInteger returns null for a missing key; the task then waits 60 seconds.
            Integer timeoutSecond = params.getInteger("timeoutSecond");

            task.setMAccessToken(accessToken);
            task.setMBssid(bssid);
            // The String constructor of android.location.Location takes a provider name. The
            // location value is therefore stored as the provider, with no coordinates set.
            task.setMLocation(new Location(location));
            task.setMPassword(password);
            task.setMRegion(region);
            task.setMSsid(ssid);
            task.setMTimeoutSecond(timeoutSecond != null ? timeoutSecond : 60);

            // Progress and results reach the JavaScript side through callback inside SoftAPUtils,
            // since this method returns nothing.
            SoftAPUtils.start(getContext(), task, callback);
        }
    }

    @UniJSMethod(uiThread = false)
    public void stop() {
        SoftAPUtils.stop();
    }
}
