/*
 * Exposes BLE control to JavaScript as thin calls into static BleUtils methods, covering adapter
 * checks and toggling, scanning, connecting, notifications, writes and disconnects, with devices
 * addressed by MAC string. Scanning is a two-step sequence: a rule is installed with initScanRule
 * and then a scan is started. Connection, notify and write calls pass the MAC plus service and
 * characteristic ids as strings and leave lookup and error handling to BleUtils.
 */
package com.telnovik.ubase.module;

import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.utils.HexUtil;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.BleUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.UUID;

public class UFastBle extends BaseModule {

    private final static String TAG = "UFastBle";

    /**
     * 判断是否支持 Ble
     *
     * @return
     */
    @UniJSMethod(uiThread = false)
    public boolean isSupportBle() {
        return BleUtils.isSupportBle();
    }

    /**
     * 判断蓝牙是否开启
     *
     * @return
     */
    @UniJSMethod(uiThread = false)
    public boolean isBlueEnable() {
        return BleUtils.isBlueEnable();
    }

    /**
     * 开启蓝牙
     */
    @UniJSMethod(uiThread = false)
    public void enableBluetooth() {
        BleUtils.enableBluetooth();
    }

    /**
     * 关闭蓝牙
     */
    @UniJSMethod(uiThread = false)
    public void disableBluetooth() {
        BleUtils.disableBluetooth();
    }

    /**
     * 开启调试日志
     */
    @UniJSMethod(uiThread = false)
    public void enableLog(boolean enable) {
        BleUtils.enableLog(enable);
    }

    /**
     * 开始扫描
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void onStartScan(JSONObject params, UniJSCallback callback) {

        String mMac = params.getString("mac");
        // uuids must be present, because its length is read without a null check, and each entry
        // must be a canonical UUID string, since UUID.fromString throws IllegalArgumentException
        // otherwise.
        String[] strUUID = params.getObject("uuids", String[].class);
        // fuzzy, autoConnect and timeOut are unboxed from Boolean and Long, so a missing key
        // throws a NullPointerException.
        boolean mFuzzy = params.getBoolean("fuzzy");
        String[] strDeviceName = params.getObject("names", String[].class);
        boolean mAutoConnect = params.getBoolean("autoConnect");
        long mTimeOut = params.getLong("timeOut");

        // Converts the strings one to one, and an empty list gives an empty UUID array.
        int count = strUUID.length;
        UUID[] uuids = new UUID[count];
        for(int i = 0;i<count; i++){
            uuids[i] = UUID.fromString(strUUID[i]);
        }

        // initScanRule runs before the scan starts so that the new uuids, names, fuzzy flag,
        // auto-connect flag and timeout are in place first; mac goes to the scan call, not to the
        // rule.
        BleUtils.initScanRule(uuids, mFuzzy, strDeviceName, mAutoConnect, mTimeOut);
        BleUtils.onStartScan(getContext(), mMac, callback);
    }

    @UniJSMethod(uiThread = false)
    public void setScanAllDeviceCallback(UniJSCallback callback) {
        BleUtils.setScanAllDeviceCallback(callback);
    }

    @UniJSMethod(uiThread = false)
    public void onStartScanAllDevice(JSONObject params, UniJSCallback callback) {

        // Follows the same parameter rules as onStartScan without the mac key, and starts the scan
        // through onStartScanAllDevice instead.
        String[] strUUID = params.getObject("uuids", String[].class);
        boolean mFuzzy = params.getBoolean("fuzzy");
        String[] strDeviceName = params.getObject("names", String[].class);
        boolean mAutoConnect = params.getBoolean("autoConnect");
        long mTimeOut = params.getLong("timeOut");

        int count = strUUID.length;
        UUID[] uuids = new UUID[count];
        for(int i = 0;i<count; i++){
            uuids[i] = UUID.fromString(strUUID[i]);
        }

        BleUtils.initScanRule(uuids, mFuzzy, strDeviceName, mAutoConnect, mTimeOut);
        BleUtils.onStartScanAllDevice(getContext(), callback);
    }

    /**
     * 停止扫描
     */
    @UniJSMethod(uiThread = false)
    public void onStopScan() {
        BleUtils.onStopScan();
    }

    /**
     * 监听 蓝牙 连接状态
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void onBLEConnectionStateChange(UniJSCallback callback) {
        BleUtils.onBLEConnectionStateChange(callback);
    }

    /**
     * 连接蓝牙
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void onConnect(JSONObject params, UniJSCallback callback) {
        // connectOverTime is required, since getLong unboxes into long, and it is set on BleUtils
        // before onConnect so that it is in place for this connection.
        long connectOverTime = params.getLong("connectOverTime");
        BleUtils.setConnectOverTime(connectOverTime);
        String mMac = params.getString("mac");
        BleUtils.onConnect(getContext(), mMac, callback);
    }

    /**
     * 断开蓝牙
     */
    @UniJSMethod(uiThread = false)
    public void onDisconnect(String mMac) {
        BleUtils.onDisconnect(mMac);
    }

    /**
     * 开启蓝牙特征返回
     *
     * @param callback
     * @param notifyCallback
     */
    @UniJSMethod(uiThread = false)
    public void onStartNotify(JSONObject params, UniJSCallback callback, UniJSCallback notifyCallback) {
        String mac = params.getString("mac");
        String serviceId = params.getString("serviceId");
        String characteristicId = params.getString("characteristicId");
        BleUtils.onStartNotify(getContext(), mac, serviceId, characteristicId, callback, notifyCallback);
    }

    /**
     * 关闭蓝牙特征返回
     */
    @UniJSMethod(uiThread = false)
    public void onStopNotify(JSONObject params) {
        // Passes the same three keys that onStartNotify reads.
        BleUtils.onStopNotify(params.getString("mac"), params.getString("serviceId"), params.getString("characteristicId"));
    }

    /**
     * 判断某个 蓝牙 是否已连接
     *
     * @return
     */
    @UniJSMethod(uiThread = false)
    public boolean isConnected(String mMac) {
        return BleUtils.isConnected(mMac);
    }

    /**
     * 获取某个 蓝牙 的连接状态
     *
     * @param mMac
     * @return
     */
    @UniJSMethod(uiThread = false)
    public int getConnectState(String mMac){
        // Returns the int state code from BleUtils unchanged.
        return BleUtils.getConnectState(mMac);
    }

    /**
     * 断开所有链接中的 蓝牙
     */
    @UniJSMethod(uiThread = false)
    public void onDisconnectAllDevice() {
        BleUtils.onDisconnectAllDevice();
    }

    /**
     * 写信息给特定的 蓝牙
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void onWrite(JSONObject params, UniJSCallback callback) {
        String mac = params.getString("mac");
        String serviceId = params.getString("serviceId");
        String characteristicId = params.getString("characteristicId");
        String hexString = params.getString("hexString");
        // hexString is converted to bytes with HexUtil.hexStringToBytes before writing, so
        // JavaScript sends bytes as hex text; for example, 0A1B becomes the two bytes 0x0A and
        // 0x1B.
        BleUtils.onWrite(getContext(), mac, serviceId, characteristicId, HexUtil.hexStringToBytes(hexString), callback);
    }

}
