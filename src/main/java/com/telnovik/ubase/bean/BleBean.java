/*
 * Mutable holder pairing a BleDevice with its BluetoothGatt connection. equals and hashCode use
 * both fields, so two beans match only if both their devices and their Gatt fields are equal by
 * Objects.equals, where two nulls count as equal.
 */
package com.telnovik.ubase.bean;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

import java.util.Objects;

public class BleBean {

    private BleDevice bleDevice;
    private BluetoothGatt bluetoothGatt;

    public BleBean(BleDevice bleDevice, BluetoothGatt bluetoothGatt) {
        this.bleDevice = bleDevice;
        this.bluetoothGatt = bluetoothGatt;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    /**
     * The fields are mutable and feed hashCode, so changing them while a bean is in a HashSet, or
     * is a HashMap key, makes it unreachable there.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BleBean bleBean = (BleBean) o;
        return Objects.equals(bleDevice, bleBean.bleDevice) && Objects.equals(bluetoothGatt, bleBean.bluetoothGatt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bleDevice, bluetoothGatt);
    }

    @Override
    public String toString() {
        return "BleBean{" +
                "bleDevice=" + bleDevice +
                ", bluetoothGatt=" + bluetoothGatt +
                '}';
    }
}
