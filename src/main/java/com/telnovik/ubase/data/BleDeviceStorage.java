package com.telnovik.ubase.data;

import com.clj.fastble.data.BleDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds BLE devices in one static map keyed by MAC, shared by every caller in the process; adding
 * a device with a MAC already present replaces the earlier entry.
 */
public class BleDeviceStorage {

    /**
     * 已连接的设备
     */
    private static Map<String, BleDevice> mBleDeviceMap = new HashMap<>();

    /**
     * 添加BleDevice
     *
     * @param bleDevice
     */
    public static void addBleDevice(BleDevice bleDevice) {
        mBleDeviceMap.put(bleDevice.getMac(), bleDevice);
    }

    /**
     * 移除BleDevice
     *
     * @param mac
     */
    public static void removeBleDevice(String mac) {
        mBleDeviceMap.remove(mac);
    }

    /**
     * 通过 mac 判断 BleDevice 是否存在
     *
     * @param mac
     * @return
     */
    public static boolean indexOfBleDevice(String mac) {
        // Returns true when the MAC is a key in the map, not a position.
        return mBleDeviceMap.containsKey(mac);
    }

    /**
     * 通过MAC地址获取 BleDevice
     *
     * @param mac
     * @return
     */
    public static BleDevice getBleDevice(String mac) {
        // Returns null when no device is stored under this MAC.
        return mBleDeviceMap.get(mac);
    }

}
