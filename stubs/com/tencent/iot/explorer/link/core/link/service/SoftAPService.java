// Stand-in for Tencent's IoT link SDK SoftAPService, acting as the device on the other end of the
// hotspot: on its own thread it takes the task (home Wi-Fi and bind token), answers with its
// productId and deviceName, a timestamp and a signature made from the token, and goes online at
// the cloud stand-in (IoTAuth) with that token. An empty SSID or token makes it fail; after
// stopConnect nothing more is reported.
package com.tencent.iot.explorer.link.core.link.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.iot.explorer.link.core.auth.IoTAuth;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;
import com.tencent.iot.explorer.link.core.link.entity.LinkTask;
import com.tencent.iot.explorer.link.core.link.entity.SoftAPStep;
import com.tencent.iot.explorer.link.core.link.listener.SoftAPListener;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SoftAPService {

    /** Time the device takes for each step. */
    private static final long STEP_MS = 20;

    private static volatile String sProductId = "SOFTAP0001";
    private static volatile String sDeviceName = "softap_dev_01";

    private boolean mStopped;

    /** Puts another device in range: the one whose hotspot the next provisioning reaches. */
    public static void putDeviceInRange(String productId, String deviceName) {
        sProductId = productId;
        sDeviceName = deviceName;
    }

    public SoftAPService(Context context) {
    }

    public void startConnect(LinkTask task, SoftAPListener listener) {
        String productId = sProductId;
        String deviceName = sDeviceName;
        new Thread(() -> answer(task, listener, productId, deviceName), "softap-device").start();
    }

    public synchronized void stopConnect() {
        mStopped = true;
    }

    private void answer(LinkTask task, SoftAPListener listener, String productId, String deviceName) {
        if (!report(listener, l -> l.onStep(SoftAPStep.STEP_LINK_START))) {
            return;
        }
        String ssid = task.getMSsid();
        String token = task.getMAccessToken();
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(token)) {
            report(listener, l -> l.onFail("-1", TextUtils.isEmpty(ssid) ? "ssid is empty" : "token is empty"));
            return;
        }
        if (!report(listener, l -> l.onStep(SoftAPStep.STEP_SEND_WIFI_INFO))) {
            return;
        }
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject json = new JSONObject();
        json.put("productId", productId);
        json.put("deviceName", deviceName);
        json.put("timestamp", timestamp);
        json.put("signature", sign(token, productId + ";" + deviceName + ";" + timestamp));
        DeviceInfo info = new DeviceInfo(json.toJSONString());
        if (!report(listener, l -> l.onStep(SoftAPStep.STEP_GOT_DEVICE_INFO))) {
            return;
        }
        synchronized (this) {
            if (mStopped) {
                return;
            }
            IoTAuth.INSTANCE.deviceOnline(token, info, ssid);
            listener.onSuccess(info);
        }
    }

    /** Waits one step's time, then reports unless stopped; false once stopped. */
    private boolean report(SoftAPListener listener, Consumer<SoftAPListener> event) {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            return false;
        }
        synchronized (this) {
            if (!mStopped) {
                event.accept(listener);
            }
            return !mStopped;
        }
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
