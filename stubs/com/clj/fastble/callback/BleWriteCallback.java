// Stands in for FastBle's BleWriteCallback (com.clj.fastble, not served): what BleManager.write reports.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** Once per packet written: packet current (from 1) of total, and its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
