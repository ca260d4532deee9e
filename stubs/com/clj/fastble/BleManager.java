// Stands in for FastBle's BleManager (com.clj.fastble, not served): the members BleUtils calls,
// done over android.bluetooth (BluetoothManager/BluetoothAdapter, BluetoothLeScanner,
// BluetoothGatt). Under Robolectric its Bluetooth shadows play the radio and the devices.
// Every answer reaches its callback through the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one running Scan and one Connection per MAC, and times each out through a Handler on the
 * main looper. Each write packet and each notify registration puts a Pending under its
 * characteristic or descriptor; the device's matching GATT answer or the operate timeout ends it,
 * whichever comes first. The setters return void here, unlike FastBle, whose setters return the
 * BleManager so that calls can be chained.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public class BleManager {

    private static final String TAG = "FastBle";
    /** Client Characteristic Configuration descriptor: turns a characteristic's notifications on/off. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String TIMEOUT = "Timeout Exception Occurred!";
    /** The answer status of an operation the device never answered. */
    private static final int TIMED_OUT = -1;

    private static final BleManager INSTANCE = new BleManager();

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private boolean mLog;
    private int mReConnectCount;
    private long mReConnectInterval = 5000;
    private int mSplitWriteNum = 20;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private Scan mScan;
    /** The latest scan hit of each MAC: connect(mac) reports its RSSI and advertisement. */
    private final Map<String, BleDevice> mScanned = new HashMap<>();
    private final Map<String, Connection> mConnections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Takes the system's Bluetooth adapter; starts with no scan and no connection. */
    public void init(Application application) {
        mContext = application;
        mHandler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        mScan = null;
        mScanned.clear();
        mConnections.clear();
    }

    public boolean isSupportBle() {
        return mBluetoothAdapter != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
        }
    }

    public void disableBluetooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
    }

    public void enableLog(boolean enable) {
        mLog = enable;
    }

    /** Failed connection attempts are retried count times, interval ms apart. */
    public void setReConnectCount(int count, long interval) {
        mReConnectCount = count;
        mReConnectInterval = interval;
    }

    /** write sends its data in packets of at most num bytes. */
    public void setSplitWriteNum(int num) {
        // Any num is stored here, zero and negative ones included, while FastBle keeps its old
        // split size when num is not above zero.
        mSplitWriteNum = num;
    }

    public void setConnectOverTime(long timeout) {
        mConnectOverTime = timeout;
    }

    /** How long a write packet or a notify registration may wait for the device's answer. */
    public void setOperateTimeout(int timeout) {
        mOperateTimeout = timeout;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? mBluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || mScan != null) {
            log("scan not started");
            post(() -> callback.onScanStarted(false));
            return;
        }
        List<ScanFilter> filters = null;
        if (mScanRule.getServiceUuids() != null) {
            filters = new ArrayList<>();
            for (UUID uuid : mScanRule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        mScan = new Scan(scanner, mScanRule, callback);
        post(() -> callback.onScanStarted(true));
        log("scan started");
        scanner.startScan(filters, new ScanSettings.Builder().build(), mScan);
        mHandler.postDelayed(mScan, mScanRule.getScanTimeOut());
    }

    /** Ends the running scan now; its callback gets onScanFinished with what it found. */
    public void cancelScan() {
        if (mScan != null) {
            mScan.run();
        }
    }

    public void connect(String mac, BleGattCallback callback) {
        if (!isBlueEnable()) {
            post(() -> callback.onConnectFail(null, new BleException("Bluetooth not enable!")));
            return;
        }
        BleDevice device = mScanned.get(mac);
        if (device == null) {
            device = new BleDevice(mBluetoothAdapter.getRemoteDevice(mac), 0, null);
        }
        Connection connection = new Connection(device, callback);
        mConnections.put(mac, connection);
        post(callback::onStartConnect);
        connection.open();
    }

    public void disconnect(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        if (c != null && c.mGatt != null) {
            c.mActive = true;
            if (c.mState == BluetoothProfile.STATE_CONNECTED) {
                c.mState = BluetoothProfile.STATE_DISCONNECTING;
            }
            c.mGatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(mConnections.values())) {
            disconnect(c.mDevice);
        }
    }

    public boolean isConnected(String mac) {
        Connection c = mConnections.get(mac);
        return c != null && c.mState == BluetoothProfile.STATE_CONNECTED;
    }

    /** BluetoothProfile.STATE_*: DISCONNECTED for a device never connected. */
    public int getConnectState(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        return c == null ? BluetoothProfile.STATE_DISCONNECTED : c.mState;
    }

    /** The GATT of a connected device, else null. */
    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = connected(bleDevice);
        return c == null ? null : c.mGatt;
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(uuidService, uuidNotify);
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify!")));
            return;
        }
        if (!c.mGatt.setCharacteristicNotification(ch, true)) {
            post(() -> callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail")));
            return;
        }
        c.mNotifies.put(ch.getUuid(), callback);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        if (descriptor == null) {
            post(callback::onNotifySuccess);
            return;
        }
        // The device confirms in onDescriptorWrite.
        Connection.Pending pending = c.new Pending(descriptor, status -> {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                c.mNotifies.remove(ch.getUuid());
                post(() -> callback.onNotifyFailure(new BleException(status == TIMED_OUT ? TIMEOUT : "gatt status " + status)));
            } else {
                post(callback::onNotifySuccess);
            }
        });
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!c.mGatt.writeDescriptor(descriptor) && c.end(descriptor) == pending) {
            c.mNotifies.remove(ch.getUuid());
            post(() -> callback.onNotifyFailure(new BleException("gatt writeDescriptor fail")));
        }
    }

    /** Drops the notify callback and turns the characteristic's notifications off on the device. */
    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(uuidService, uuidNotify);
        if (ch == null) {
            return false;
        }
        c.mNotifies.remove(ch.getUuid());
        boolean success = c.mGatt.setCharacteristicNotification(ch, false);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        if (success && descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            success = c.mGatt.writeDescriptor(descriptor);
        }
        return success;
    }

    /** Writes data in packets of the split size, each after the device confirmed the one before. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(uuidService, uuidWrite);
        String error = null;
        if (data == null || data.length == 0) {
            error = "the data to be written is empty";
        } else if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            error = "this characteristic not support write!";
        }
        if (error != null) {
            BleException exception = new BleException(error);
            post(() -> callback.onWriteFailure(exception));
            return;
        }
        c.writePacket(ch, data, 0, callback);
    }

    private Connection connected(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : mConnections.get(bleDevice.getMac());
        return c != null && c.mState == BluetoothProfile.STATE_CONNECTED ? c : null;
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private void log(String msg) {
        if (mLog) {
            Log.i(TAG, msg);
        }
    }

    /** A running scan: collects the devices passing the rule; run() ends it. */
    private class Scan extends ScanCallback implements Runnable {

        private final BluetoothLeScanner mScanner;
        private final BleScanRuleConfig mRule;
        private final BleScanCallback mCallback;
        private final List<BleDevice> mFound = new ArrayList<>();

        Scan(BluetoothLeScanner scanner, BleScanRuleConfig rule, BleScanCallback callback) {
            mScanner = scanner;
            mRule = rule;
            mCallback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            if (mScan != this || !mRule.matchesName(device.getName())) {
                return;
            }
            mScanned.put(device.getMac(), device);
            for (BleDevice found : mFound) {
                if (found.getMac().equals(device.getMac())) {
                    return;
                }
            }
            mFound.add(device);
            log("found " + device.getMac() + " " + device.getName() + " rssi " + device.getRssi());
            post(() -> mCallback.onScanning(device));
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed: " + errorCode);
            run();
        }

        @Override
        public void run() {
            if (mScan != this) {
                return;
            }
            mScan = null;
            mHandler.removeCallbacks(this);
            mScanner.stopScan(this);
            log("scan finished, " + mFound.size() + " found");
            List<BleDevice> found = new ArrayList<>(mFound);
            post(() -> mCallback.onScanFinished(found));
        }
    }

    /** One device's GATT link; run() is the connect timeout. */
    private class Connection extends BluetoothGattCallback implements Runnable {

        private final BleDevice mDevice;
        private final BleGattCallback mCallback;
        private BluetoothGatt mGatt;
        private int mState = BluetoothProfile.STATE_CONNECTING;
        private boolean mActive;
        private int mRetries;
        private final Map<UUID, BleNotifyCallback> mNotifies = new HashMap<>();
        /** Operations waiting for the device's answer, by the descriptor or characteristic written. */
        private final Map<Object, Pending> mPending = new HashMap<>();

        Connection(BleDevice device, BleGattCallback callback) {
            mDevice = device;
            mCallback = callback;
        }

        void open() {
            log("connecting " + mDevice.getMac());
            mHandler.postDelayed(this, mConnectOverTime);
            mGatt = mDevice.getDevice().connectGatt(mContext, mScanRule.isAutoConnect(), this);
        }

        @Override
        public void run() {
            if (mState == BluetoothProfile.STATE_CONNECTING) {
                fail(TIMEOUT);
            }
        }

        /** The attempt failed: retry while retries are left, else report it. */
        private void fail(String why) {
            log("connect " + mDevice.getMac() + " failed: " + why);
            mHandler.removeCallbacks(this);
            if (mGatt != null) {
                mGatt.close();
            }
            if (mRetries++ < mReConnectCount) {
                mHandler.postDelayed(this::open, mReConnectInterval);
                return;
            }
            mState = BluetoothProfile.STATE_DISCONNECTED;
            forget();
            post(() -> mCallback.onConnectFail(mDevice, new BleException(why)));
        }

        private void forget() {
            if (mConnections.get(mDevice.getMac()) == this) {
                mConnections.remove(mDevice.getMac());
            }
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = mGatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        Pending end(Object key) {
            Pending pending = mPending.remove(key);
            if (pending != null) {
                mHandler.removeCallbacks(pending);
            }
            return pending;
        }

        void writePacket(BluetoothGattCharacteristic ch, byte[] data, int index, BleWriteCallback callback) {
            int total = (data.length + mSplitWriteNum - 1) / mSplitWriteNum;
            byte[] packet = Arrays.copyOfRange(data, index * mSplitWriteNum,
                    Math.min(data.length, (index + 1) * mSplitWriteNum));
            Pending pending = new Pending(ch, status -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    post(() -> callback.onWriteFailure(new BleException(status == TIMED_OUT ? TIMEOUT : "gatt status " + status)));
                    return;
                }
                post(() -> callback.onWriteSuccess(index + 1, total, packet));
                if (index + 1 < total) {
                    writePacket(ch, data, index + 1, callback);
                }
            });
            ch.setValue(packet);
            if (!mGatt.writeCharacteristic(ch) && end(ch) == pending) {
                post(() -> callback.onWriteFailure(new BleException("gatt writeCharacteristic fail")));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mGatt = gatt;
            if (newState == BluetoothProfile.STATE_CONNECTED && mState == BluetoothProfile.STATE_CONNECTING) {
                if (!gatt.discoverServices()) {
                    fail("discover services fail");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mState == BluetoothProfile.STATE_CONNECTING) {
                    fail("gatt status " + status);
                } else if (mState != BluetoothProfile.STATE_DISCONNECTED) {
                    mState = BluetoothProfile.STATE_DISCONNECTED;
                    forget();
                    gatt.close();
                    boolean active = mActive;
                    log("disconnected " + mDevice.getMac() + (active ? "" : " by the device"));
                    post(() -> mCallback.onDisConnected(active, mDevice, gatt, status));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mState != BluetoothProfile.STATE_CONNECTING) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("discover services fail, status " + status);
                return;
            }
            mHandler.removeCallbacks(this);
            mState = BluetoothProfile.STATE_CONNECTED;
            log("connected " + mDevice.getMac());
            post(() -> mCallback.onConnectSuccess(mDevice, gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Pending pending = end(descriptor);
            if (pending != null) {
                pending.mOnAnswer.answer(status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            Pending pending = end(ch);
            if (pending != null) {
                pending.mOnAnswer.answer(status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            BleNotifyCallback callback = mNotifies.get(ch.getUuid());
            byte[] value = ch.getValue();
            if (callback != null && value != null) {
                byte[] data = value.clone();
                post(() -> callback.onCharacteristicChanged(data));
            }
        }

        /** An operation waiting for the device's answer; run() is its timeout. */
        private class Pending implements Runnable {

            private final Object mKey;
            private final Answer mOnAnswer;

            Pending(Object key, Answer onAnswer) {
                mKey = key;
                mOnAnswer = onAnswer;
                mPending.put(key, this);
                mHandler.postDelayed(this, mOperateTimeout);
            }

            @Override
            public void run() {
                if (mPending.get(mKey) == this) {
                    end(mKey);
                    mOnAnswer.answer(TIMED_OUT);
                }
            }
        }
    }

    private interface Answer {
        void answer(int status);
    }
}
