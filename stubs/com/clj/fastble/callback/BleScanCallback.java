// Stands in for FastBle's BleScanCallback (com.clj.fastble, not served): what BleManager.scan reports.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /** false: Bluetooth is off, no LE scanner, or a scan is already running. */
    public abstract void onScanStarted(boolean success);

    /** Once for each device newly found that passes the scan rule. */
    public abstract void onScanning(BleDevice bleDevice);

    /** At the scan timeout or on cancelScan, with every device found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
