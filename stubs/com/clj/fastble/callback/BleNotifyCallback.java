// Stands in for FastBle's BleNotifyCallback (com.clj.fastble, not served): what BleManager.notify reports.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** Each value the device notifies on the characteristic, until stopNotify or disconnect. */
    public abstract void onCharacteristicChanged(byte[] data);
}
