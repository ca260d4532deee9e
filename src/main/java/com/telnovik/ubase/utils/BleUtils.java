/*
 * Wraps the FastBle BleManager singleton for a uni-app plugin and turns scan, connect, notify and
 * write results into JSON objects with code, msg and data fields, sent through UniJSCallback.
 * onInitBle passes the Application to BleManager, and the setter methods configure that shared
 * instance before scanning or connecting. onConnect stores each connected device in
 * BleDeviceStorage, and notify, write, disconnect and connect-state calls look the device up there
 * by MAC. Two static callbacks, set separately, receive repeated events: each device found by a
 * full scan, and each disconnect.
 */
package com.telnovik.ubase.utils;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.telnovik.ubase.R;
import com.telnovik.ubase.data.BleDeviceStorage;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.UUID;

public class BleUtils {

    private static final String TAG = "BleUtils";

    /**
     * Set by setScanAllDeviceCallback and kept across scans; onStartScanAllDevice sends each found
     * device here rather than to its own callback.
     */
    private static UniJSCallback mScanAllDeviceCallback;
    /**
     * Set by onBLEConnectionStateChange and shared by every connection made through onConnect; it
     * receives only the isActiveDisConnected flag, not which device dropped.
     */
    private static UniJSCallback mConnectStateChangeCallback;

    /**
     * 初始化蓝牙SDK
     */
    public static void onInitBle(Application application) {
        BleManager.getInstance().init(application);
    }

    /**
     * 检查设备是否支持BLE
     *
     * @return true：支持 false：不支持
     */
    public static boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    /**
     * 判断蓝牙是否开启
     *
     * @return true：已开启 false：未开启
     */
    public static boolean isBlueEnable() {
        return BleManager.getInstance().isBlueEnable();
    }

    /**
     * 直接打开蓝牙
     */
    public static void enableBluetooth() {
        BleManager.getInstance().enableBluetooth();
    }

    /**
     * 直接关闭蓝牙
     */
    public static void disableBluetooth() {
        BleManager.getInstance().disableBluetooth();
    }

    /**
     * 调试开关
     *
     * @param enable true ,打开，可以看到SDK中部分log信息便于调试
     */
    public static void enableLog(boolean enable) {
        BleManager.getInstance().enableLog(enable);
    }

    /**
     * 设置重连次数和重连间隔
     *
     * @param count    重连次数
     * @param interval 重连间隔时间（ms）
     */
    public static void setReConnectCount(int count, long interval) {
        BleManager.getInstance().setReConnectCount(count, interval);
    }

    /**
     * 设置分包写入时单个包的长度
     *
     * @param num 单个分割包的长度
     */
    public static void setSplitWriteNum(int num) {
        BleManager.getInstance().setSplitWriteNum(num);
    }

    /**
     * 设置蓝牙连接超时时间
     *
     * @param timeout 连接超时时间
     */
    public static void setConnectOverTime(long timeout) {
        BleManager.getInstance().setConnectOverTime(timeout);
    }

    /**
     * 设置操作超时时间
     *
     * @param timeout 操作超时时间
     */
    public static void setOperateTimeout(int timeout) {
        BleManager.getInstance().setOperateTimeout(timeout);
    }

    /**
     * 用于配置一些ble扫描的设置，
     */
    public static void initScanRule(UUID[] serviceUuids, boolean fuzzy, String[] deviceNames, boolean autoConnect, long timeOut) {
        BleScanRuleConfig.Builder builder = new BleScanRuleConfig.Builder();
        // serviceUuids and deviceNames must be non-null because their length is read; an empty
        // array leaves that filter off.
        if (serviceUuids.length > 0) {
            builder.setServiceUuids(serviceUuids);// 只扫描指定的服务的设备，可选
        }
        if (deviceNames.length > 0) {
            builder.setDeviceName(fuzzy, deviceNames);   // 只扫描指定广播名的设备，可选
        }
        builder.setAutoConnect(autoConnect);// 连接时的autoConnect参数
        // A zero or negative timeout falls back to 10000 ms, so timeOut = 0 scans for 10 s.
        if (timeOut <= 0) {
            timeOut = 10000;
        }
        builder.setScanTimeOut(timeOut);// 扫描超时时间，默认10秒
        BleScanRuleConfig scanRuleConfig = builder.build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 搜索指定mac的蓝牙
     */
    public static void onStartScan(Context context, String mac, UniJSCallback callback) {
        LogUtils.e(TAG, "onStartScan mac : " + mac);
        // An already connected MAC gets code 200 with null data and no scan, so JS must tell it
        // from a found device by the data field.
        if (isConnected(mac)) {
            JSONObject object = new JSONObject();
            object.put("code", 200);
            object.put("msg", context.getString(R.string.the_device_is_connected));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                // Only a failed start is reported, with code -1; a successful start sends nothing
                // and waits for results.
                if (success) {
                } else {
                    JSONObject object = new JSONObject();
                    object.put("code", -1);
                    object.put("msg", context.getString(R.string.failed_to_start_search));
                    object.put("data", null);
                    if (callback != null) {
                        callback.invoke(object);
                    }
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                String bleMac = bleDevice.getMac();
                // The MAC must equal getMac exactly, letter case included. Scanning is not
                // cancelled on a match, so onScanFinished below searches the full list for the
                // same MAC again.
                if (mac.equals(bleMac)) {
                    JSONObject object = new JSONObject();
                    object.put("code", 200);
                    object.put("msg", context.getString(R.string.search_success));
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("name", bleDevice.getName());
                    dataObject.put("mac", bleDevice.getMac());
                    dataObject.put("RSSI", bleDevice.getRssi());
                    // advertisData is the raw scan record byte array from getScanRecord.
                    dataObject.put("advertisData", bleDevice.getScanRecord());
                    object.put("data", dataObject);
                    if (callback != null) {
                        callback.invoke(object);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // After the scan time ends, the first matching device in the collected list is
                // reported with code 200. With no match, code -2 tells the caller the device was
                // not found before timeout.
                for (BleDevice bleDevice : scanResultList) {
                    String bleMac = bleDevice.getMac();
                    if (mac.equals(bleMac)) {
                        JSONObject object = new JSONObject();
                        object.put("code", 200);
                        object.put("msg", context.getString(R.string.search_success));
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("name", bleDevice.getName());
                        dataObject.put("RSSI", bleDevice.getRssi());
                        dataObject.put("mac", bleDevice.getMac());
                        dataObject.put("advertisData", bleDevice.getScanRecord());
                        object.put("data", dataObject);
                        if (callback != null) {
                            callback.invoke(object);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("code", -2);
                    object.put("msg", context.getString(R.string.search_timeout));
                    object.put("data", null);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 设置搜索所有设备时的设备回调
     */
    public static void setScanAllDeviceCallback(UniJSCallback callback) {
        mScanAllDeviceCallback = callback;
    }

    /**
     * Uses the current scan rule and streams every found device to mScanAllDeviceCallback through
     * invokeAndKeepAlive. callback gets only a failed start (-1) or the end of the scan (200); if
     * mScanAllDeviceCallback is unset, found devices are dropped.
     */
    public static void onStartScanAllDevice(Context context, UniJSCallback callback) {
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                if (success) {
                } else {
                    JSONObject object = new JSONObject();
                    object.put("code", -1);
                    object.put("msg", context.getString(R.string.failed_to_start_search));
                    object.put("data", null);
                    if (callback != null) {
                        callback.invoke(object);
                    }
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("name", bleDevice.getName());
                dataObject.put("mac", bleDevice.getMac());
                dataObject.put("RSSI", bleDevice.getRssi());
                dataObject.put("advertisData", bleDevice.getScanRecord());
                if (mScanAllDeviceCallback != null) {
                    mScanAllDeviceCallback.invokeAndKeepAlive(dataObject);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("code", 200);
                    object.put("msg", "搜索结束");
                    object.put("data", null);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 设置连接状态变化的回调
     */
    public static void onBLEConnectionStateChange(UniJSCallback callback) {
        mConnectStateChangeCallback = callback;
    }

    /**
     * 连接指定mac的蓝牙设备
     */
    public static void onConnect(Context context, String mac, UniJSCallback callback) {
        // Same early exit as onStartScan: a connected MAC gets code 200 with null data, and no new
        // connection is attempted.
        if (isConnected(mac)) {
            JSONObject object = new JSONObject();
            object.put("code", 200);
            object.put("msg", context.getString(R.string.the_device_is_connected));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
            return;
        }
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            // 开始连接时的回调
            @Override
            public void onStartConnect() {
                LogUtils.e(TAG, "onStartConnect ");
            }

            // 连接失败时的回调
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                JSONObject object = new JSONObject();
                object.put("code", -1);
                // The library's exception description is appended to the localized message so JS
                // sees the cause.
                object.put("msg", context.getString(R.string.connection_fail) + "：" + exception.getDescription());
                object.put("data", null);
                if (callback != null) {
                    callback.invoke(object);
                }
            }

            // 连接成功时的回调
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Storing the device here is what lets onStartNotify, onWrite, onDisconnect and
                // getConnectState find it later by MAC.
                BleDeviceStorage.addBleDevice(bleDevice);
                JSONObject object = new JSONObject();
                object.put("code", 200);
                object.put("msg", context.getString(R.string.connection_successful));

                JSONObject dataObject = new JSONObject();
                dataObject.put("name", bleDevice.getName());
                dataObject.put("mac", bleDevice.getMac());
                dataObject.put("RSSI", bleDevice.getRssi());
                dataObject.put("advertisData", bleDevice.getScanRecord());

                object.put("data", dataObject);
                if (callback != null) {
                    callback.invoke(object);
                }
            }

            // 连接中断时的回调
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Disconnects go only to the shared state callback; the per-call callback already
                // carried the connect result.
                if (mConnectStateChangeCallback != null) {
                    mConnectStateChangeCallback.invokeAndKeepAlive(isActiveDisConnected);
                }
            }
        });
    }

    /**
     * 断开指定mac的蓝牙设备
     */
    public static void onDisconnect(String mac) {
        // Looks up the device stored at connect time and passes it to BleManager.disconnect;
        // nothing is sent back to JS.
        BleDevice bleDevice = BleDeviceStorage.getBleDevice(mac);
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * 停止搜索蓝牙设备
     */
    public static void onStopScan() {
        BleManager.getInstance().cancelScan();
    }

    /**
     * 启动设备通知
     */
    public static void onStartNotify(Context context, String mac, String serviceUUID, String characteristicUUID, UniJSCallback callback, UniJSCallback dataCallback) {
        BleDevice bleDevice = BleDeviceStorage.getBleDevice(mac);
        if (bleDevice == null) {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            object.put("msg", context.getString(R.string.no_device_information_was_found));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
            return;
        }
        // A null GATT is answered in the else branch with code -1.
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            String mServiceUuid = null;
            String mCharacteristicUuid = null;
            boolean matched = false;
            for (BluetoothGattService service : services) {
                mServiceUuid = String.valueOf(service.getUuid());
                // Matching is a substring test on the upper-cased UUID, so callers must pass
                // upper-case fragments: 'FFE0' matches '0000ffe0-0000-1000-8000-00805f9b34fb',
                // while 'ffe0' matches nothing.
                if (mServiceUuid.toUpperCase().contains(serviceUUID)) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        mCharacteristicUuid = String.valueOf(characteristic.getUuid());
                        if (mCharacteristicUuid.toUpperCase().contains(characteristicUUID)){
                            // The loops don't stop at a match, so every matching characteristic in
                            // every matching service gets its own notify registration, all
                            // reporting to the same callback and dataCallback.
                            matched = true;
                            BleManager.getInstance().notify(bleDevice, mServiceUuid, mCharacteristicUuid, new BleNotifyCallback() {
                                @Override
                                public void onNotifySuccess() {
                                    JSONObject object = new JSONObject();
                                    object.put("code", 200);
                                    object.put("msg", context.getString(R.string.registration_notification_successful));
                                    object.put("data", null);
                                    if (callback != null) {
                                        callback.invoke(object);
                                    }
                                }

                                @Override
                                public void onNotifyFailure(BleException exception) {
                                    JSONObject object = new JSONObject();
                                    object.put("code", -1);
                                    object.put("msg", context.getString(R.string.failed_to_register_notification)+"： "+exception.getDescription());
                                    object.put("data", null);
                                    if (callback != null) {
                                        callback.invoke(object);
                                    }
                                }

                                @Override
                                public void onCharacteristicChanged(byte[] data) {
                                    JSONObject object = new JSONObject();
                                    object.put("code", 200);
                                    object.put("msg", context.getString(R.string.receive_data));
                                    // Raw bytes go under value, with no data key, and
                                    // invokeAndKeepAlive lets dataCallback receive every later
                                    // notification.
                                    object.put("value", data);
                                    if (dataCallback != null) {
                                        dataCallback.invokeAndKeepAlive(object);
                                    }
                                }
                            });
                        }
                    }
                }

            }
            // 没有匹配到指定的服务和特征值
            if (mServiceUuid == null || mCharacteristicUuid == null || !matched) {
                // matched decides this reply; the null checks also hold when the device exposes no
                // services at all.
                JSONObject object = new JSONObject();
                object.put("code", -1);
                object.put("msg", context.getString(R.string.characteristic_value_do_not_match));
                object.put("data", null);
                if (callback != null) {
                    callback.invoke(object);
                }
            }
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            object.put("msg", context.getString(R.string.failed_to_obtain_device_characteristic_value));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
        }
    }

    /**
     * 停止监听通知
     */
    public static boolean onStopNotify(String mac, String serviceUUID, String characteristicUUID) {
        // Uses the same upper-case substring search as onStartNotify but stops at the first match
        // and returns the result of stopNotify; a missing device, a null GATT or no match returns
        // false.
        BleDevice bleDevice = BleDeviceStorage.getBleDevice(mac);
        if (bleDevice == null) {
            return false;
        }
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            String mServiceUuid = null;
            String mCharacteristicUuid = null;
            for (BluetoothGattService service : services) {
                mServiceUuid = String.valueOf(service.getUuid());
                if (mServiceUuid.toUpperCase().contains(serviceUUID)) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        mCharacteristicUuid = String.valueOf(characteristic.getUuid());
                        if (mCharacteristicUuid.toUpperCase().contains(characteristicUUID)){
                            return BleManager.getInstance().stopNotify(bleDevice, mServiceUuid, mCharacteristicUuid);
                        }
                    }
                }

            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Asks BleManager directly by MAC, without going through BleDeviceStorage.
     */
    public static boolean isConnected(String mac) {
        return BleManager.getInstance().isConnected(mac);
    }

    /**
     * @return 断开连接：STATE_DISCONNECTED 正在连接：STATE_CONNECTING 连接完成：STATE_CONNECTED 正在断开连接：STATE_DISCONNECTING
     */
    public static int getConnectState(String mac) {
        BleDevice bleDevice = BleDeviceStorage.getBleDevice(mac);
        return BleManager.getInstance().getConnectState(bleDevice);
    }

    public static void onDisconnectAllDevice() {
        // Drops every connection BleManager holds; BleDeviceStorage entries are not touched here.
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * 写入数据
     */
    public static void onWrite(Context context, String mac, String serviceUUID, String characteristicUUID, byte[] value, UniJSCallback callback) {
        // Error codes differ from onStartNotify: -2 for no stored device, -1 for no matching
        // characteristic or a failed write, -3 for a null GATT.
        BleDevice bleDevice = BleDeviceStorage.getBleDevice(mac);
        if (bleDevice == null) {
            JSONObject object = new JSONObject();
            object.put("code", -2);
            object.put("msg", context.getString(R.string.no_device_information_was_found));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
            return;
        }
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            String mServiceUuid = null;
            String mCharacteristicUuid = null;
            for (BluetoothGattService service : services) {
                mServiceUuid = String.valueOf(service.getUuid());
                if (mServiceUuid.toUpperCase().contains(serviceUUID)) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        mCharacteristicUuid = String.valueOf(characteristic.getUuid());
                        // Unlike onStartNotify, only the first matching characteristic is written;
                        // the return skips the no-match reply below.
                        if (mCharacteristicUuid.toUpperCase().contains(characteristicUUID)){
                            // value is handed whole to BleManager.write, which may split it into
                            // packets of the length set through setSplitWriteNum.
                            BleManager.getInstance().write(bleDevice, mServiceUuid, mCharacteristicUuid, value, new BleWriteCallback() {
                                @Override
                                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                    // Worked case: a value sent as 3 packets calls this with
                                    // current 1, 2 and 3, and only current == total == 3 reaches
                                    // the one-shot JS callback.
                                    JSONObject object = new JSONObject();
                                    object.put("code", 200);
                                    object.put("msg", context.getString(R.string.successful_written));
                                    object.put("data", null);
                                    // Reported once, after the last split packet.
                                    if (callback != null && current == total) {
                                        callback.invoke(object);
                                    }
                                }

                                @Override
                                public void onWriteFailure(BleException exception) {
                                    // Reports -1 with the library's description of the failure.
                                    JSONObject object = new JSONObject();
                                    object.put("code", -1);
                                    object.put("msg", context.getString(R.string.failed_to_write)+": " + exception.getDescription());
                                    object.put("data", null);
                                    if (callback != null) {
                                        callback.invoke(object);
                                    }
                                }
                            });
                            return;
                        }
                    }
                }

            }
            // 循环结束仍未返回，说明没有匹配到指定的服务和特征值
            JSONObject object = new JSONObject();
            object.put("code", -1);
            object.put("msg", context.getString(R.string.characteristic_value_do_not_match));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -3);
            object.put("msg", context.getString(R.string.failed_to_obtain_device_characteristic_value));
            object.put("data", null);
            if (callback != null) {
                callback.invoke(object);
            }
        }
    }
}
