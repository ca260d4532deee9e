package com.telnovik.ubase.module;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.IoTAuthUtils;
import com.telnovik.ubase.utils.LogUtils;
import com.tencent.iot.explorer.link.core.link.entity.DeviceInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Tencent cloud IoT bridge; every method forwards to IoTAuthUtils with its arguments unchanged.
 */
public class UIoTAuth extends BaseModule {

    private static final String TAG = "UIoTAuth";

    /**
     * 开启云API的打印日志
     *
     * @param state
     */
    @UniJSMethod(uiThread = false)
    public void openLog(boolean state) {
        IoTAuthUtils.openLog(state);
    }

    /**
     * 初始化 腾讯云 密钥
     *
     * @param secretId
     * @param secretKey
     */
    @UniJSMethod(uiThread = false)
    public void init(String secretId, String secretKey) {
        IoTAuthUtils.init(secretId, secretKey);
    }

    /**
     * 设置 产品Id
     *
     * @param productId
     */
    @UniJSMethod(uiThread = false)
    public void setAppKey(String productId) {
        IoTAuthUtils.setAppKey(productId);
    }

    /**
     * 设置登录拿到的 token
     *
     * @param token
     */
    @UniJSMethod(uiThread = false)
    public void setToken(String token) {
        IoTAuthUtils.setToken(token);
    }

    /**
     * 设置登录拿到的 过期时间
     *
     * @param expireAt
     */
    @UniJSMethod(uiThread = false)
    public void setExpireAt(String expireAt) {
        IoTAuthUtils.setExpireAt(expireAt);
    }

    /**
     * 获取 bindDeviceToken
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getBindDevToken(UniJSCallback callback) {
        IoTAuthUtils.getBindDevToken(callback);
    }

    /**
     * 检查 bindDeviceToken 状态
     *
     * @param bindDeviceToken
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void checkDeviceBindTokenState(String bindDeviceToken, UniJSCallback callback) {
        IoTAuthUtils.checkDeviceBindTokenState(bindDeviceToken, callback);
    }

    /**
     * 获取家庭列表
     *
     * @param page
     * @param pageSize
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getFamilyList(int page, int pageSize, UniJSCallback callback) {
        IoTAuthUtils.getFamilyList(page, pageSize, callback);
    }

    /**
     * 创建家庭
     *
     * @param FamilyName
     * @param RoomName
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void createFamily(String FamilyName, String RoomName, UniJSCallback callback) {
        IoTAuthUtils.createFamily(FamilyName, RoomName, callback);
    }

    /**
     * 配网绑定设备
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void wifiBindDevice(JSONObject params, UniJSCallback callback) {
        String bindDeviceToken = params.getString("bindDeviceToken");
        String familyId = params.getString("familyId");
        // DeviceInfo is built from the JSON text of the whole params object, which still includes
        // the bindDeviceToken and familyId keys.
        DeviceInfo deviceInfo = new DeviceInfo(String.valueOf(params));

        IoTAuthUtils.wifiBindDevice(bindDeviceToken, familyId, deviceInfo, callback);
    }

    /**
     * 获取 设备列表
     * @param familyId
     * @param role
     * @param offset
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void deviceList(String familyId, int role ,int offset, UniJSCallback callback) {
        IoTAuthUtils.deviceList(familyId, role,offset, callback);
    }

    /**
     * 删除设备
     * @param productId
     * @param deviceName
     * @param familyId
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void deleteDevice(String productId, String deviceName, String familyId,UniJSCallback callback) {
        IoTAuthUtils.deleteDevice(productId, deviceName,familyId ,callback);
    }

    /**
     * 获取设备影子数据
     * @param productId
     * @param deviceName
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void deviceData(String productId, String deviceName, UniJSCallback callback) {
        IoTAuthUtils.deviceData(productId, deviceName, callback);
    }

    /**
     * 获取 腾讯云的 设备 详细信息
     *
     * @param productId
     * @param deviceName
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceInfo(String productId, String deviceName, UniJSCallback callback) {
        LogUtils.e(TAG, " productId : " + productId + " deviceName : " + deviceName);
        IoTAuthUtils.getDeviceInfo(productId, deviceName, callback);
    }

}
