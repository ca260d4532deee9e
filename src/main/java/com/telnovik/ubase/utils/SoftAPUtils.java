/*
 * Runs one SoftAP provisioning task at a time through SoftAPService and reports its outcome to a
 * JS callback once. start stops any run still active before it checks its arguments, so a call
 * with a null context, task or callback only stops the previous run. Success returns the device
 * name, product id, timestamp, signature and error log, and failure returns code -1 with a fixed
 * message. stop ends the current run and clears the field.
 */
package com.telnovik.ubase.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.LinkTask;
import com.tencent.iot.explorer.link.core.link.entity.SoftAPStep;
import com.tencent.iot.explorer.link.core.link.listener.SoftAPListener;
import com.tencent.iot.explorer.link.core.link.service.SoftAPService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class SoftAPUtils {

    private static final String TAG = "SoftAPUtils";

    private static SoftAPService mSoftAPService;

    public static void start(Context context, LinkTask task, UniJSCallback callback){
        if (mSoftAPService != null){
            mSoftAPService.stopConnect();
            mSoftAPService = null;
        }

        if (context == null || task == null || callback == null){
            return;
        }

        mSoftAPService = new SoftAPService(context);
        mSoftAPService.startConnect(task, new SoftAPListener() {
            // Step updates and reconnect results are ignored; only onSuccess and onFail reach JS.
            @Override
            public void reconnectedFail(DeviceInfo info, String error) {

            }

            @Override
            public void onStep(SoftAPStep step) { }

            @Override
            public void onSuccess(DeviceInfo info) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 200);
                jsonObject.put("msg", "获取签名成功,与热点断开并尝试连接网络");

                JSONObject infoJson = new JSONObject();
                infoJson.put("deviceName", info.getDeviceName());
                infoJson.put("productId", info.getProductId());
                infoJson.put("timestamp", info.getTimestamp());
                infoJson.put("signature", info.getSignature());
                infoJson.put("errorLog", info.getErrorLog());
                jsonObject.put("data", infoJson);

                // invoke is one-shot, which fits the single final result of each run.
                callback.invoke(jsonObject);
            }

            @Override
            public void onFail(String error, String msg) {
                // The error and msg from the service are not passed on; JS sees only code -1 and
                // the fixed text.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", -1);
                jsonObject.put("msg", "配网失败");
                jsonObject.put("data", null);
                callback.invoke(jsonObject);
            }

            @Override
            public void reconnectedSuccess(DeviceInfo info) {

            }
        });

    }

    public static void stop() {
        if (mSoftAPService != null){
            mSoftAPService.stopConnect();
            mSoftAPService = null;
        }
    }

}
