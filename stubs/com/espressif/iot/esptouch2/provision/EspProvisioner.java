// Stand-in for Espressif's EspTouch v2 provisioner (com.espressif.iot.esptouch2.provision), which
// sends the Wi-Fi credentials over the air to ESP chips until it is stopped. It plays one device in
// range: a short while after startProvisioning the device answers (on the main thread) with the
// BSSID of the request and the address it took; an empty SSID fails at once; after
// stopProvisioning the device no longer answers and the listener is told it stopped.
package com.espressif.iot.esptouch2.provision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.espressif.iot.esptouch.EsptouchTask;

public class EspProvisioner {

    /** Time the device takes to pick up the credentials, join and answer. */
    static final long ANSWER_MS = 300;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EspSyncListener mSyncListener;
    private EspProvisioningListener mListener;

    public EspProvisioner(Context context) {
        mContext = context;
    }

    public void startSync(EspSyncListener listener) {
        mSyncListener = listener;
        listener.onStart();
    }

    public void stopSync() {
        EspSyncListener listener = mSyncListener;
        mSyncListener = null;
        if (listener != null) {
            listener.onStop();
        }
    }

    public void startProvisioning(EspProvisioningRequest request, EspProvisioningListener listener) {
        stopProvisioning();
        listener.onStart();
        if (request.ssid == null || request.ssid.length == 0) {
            listener.onError(new IllegalArgumentException("SSID is empty"));
            return;
        }
        mListener = listener;
        EspProvisioningResult result = new EspProvisioningResult(EsptouchTask.formatBssid(request.bssid),
                EsptouchTask.deviceAddress(mContext, request.bssid));
        Thread device = new Thread(() -> {
            try {
                Thread.sleep(ANSWER_MS);
            } catch (InterruptedException e) {
                return;
            }
            mHandler.post(() -> {
                if (mListener == listener) {
                    listener.onResponse(result);
                }
            });
        }, "EspProvisioner-device");
        device.setDaemon(true);
        device.start();
    }

    public void stopProvisioning() {
        EspProvisioningListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onStop();
        }
    }

    public void close() {
        stopSync();
        stopProvisioning();
    }
}
