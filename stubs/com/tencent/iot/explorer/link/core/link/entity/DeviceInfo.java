// Stand-in for Tencent's IoT link SDK: what a device tells of itself during provisioning
// (read from its JSON: productId, deviceName, timestamp, signature, errorLog).
package com.tencent.iot.explorer.link.core.link.entity;

import com.alibaba.fastjson.JSONObject;

public class DeviceInfo {

    private final String mProductId;
    private final String mDeviceName;
    private final long mTimestamp;
    private final String mSignature;
    private final String mErrorLog;

    public DeviceInfo(String json) {
        JSONObject object = JSONObject.parseObject(json);
        mProductId = object.getString("productId");
        mDeviceName = object.getString("deviceName");
        mTimestamp = object.getLongValue("timestamp");
        mSignature = object.getString("signature");
        mErrorLog = object.containsKey("errorLog") ? object.getString("errorLog") : "";
    }

    public String getProductId() {
        return mProductId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getErrorLog() {
        return mErrorLog;
    }
}
