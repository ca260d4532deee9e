// Stand-in for Espressif's EspTouch v1 task (com.espressif.iot.esptouch.EsptouchTask), which sends
// the Wi-Fi credentials over the air to an ESP chip that then joins the network and answers. It
// plays one device in range: after a short while it answers with the BSSID it was handed and the
// address it took on the phone's network; with an empty SSID it joins nothing (failure); after
// interrupt() (or a thread interrupt) the result is cancelled.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

    /** Time the device takes to pick up the credentials, join and answer. */
    static final long ANSWER_MS = 500;

    private final byte[] mSsid;
    private final byte[] mBssid;
    private final Context mContext;
    private IEsptouchListener mListener;
    private boolean mInterrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        mSsid = apSsid;
        mBssid = apBssid;
        mContext = context;
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        // the device hears broadcast and multicast packets alike
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void interrupt() {
        mInterrupted = true;
        notifyAll();
    }

    /** One device in range, so at most one answer whatever count is expected. */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        boolean cancelled;
        synchronized (this) {
            long deadline = System.currentTimeMillis() + ANSWER_MS;
            long left;
            while (!mInterrupted && (left = deadline - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    mInterrupted = true;
                }
            }
            cancelled = mInterrupted;
        }
        boolean joined = !cancelled && mSsid != null && mSsid.length > 0;
        Result result = new Result(joined, cancelled,
                joined ? formatBssid(mBssid) : null, joined ? deviceAddress(mContext, mBssid) : null);
        if (joined && mListener != null) {
            mListener.onEsptouchResultAdded(result);
        }
        List<IEsptouchResult> results = new ArrayList<>();
        results.add(result);
        return results;
    }

    /** "aa:bb:cc:dd:ee:ff"; shared with the v2 stand-ins. */
    public static String formatBssid(byte[] bssid) {
        if (bssid == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bssid) {
            text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /**
     * The address a device takes: on the phone's Wi-Fi network (127.0.0.0/24 while the phone has no
     * address), host part from the BSSID's last byte. Shared with the v2 provisioner stand-in.
     */
    public static InetAddress deviceAddress(Context context, byte[] bssid) {
        int ip = 0;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            ip = info != null ? info.getIpAddress() : 0;
        }
        byte[] address = ip != 0 ? new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), 0} : new byte[]{127, 0, 0, 0};
        int host = bssid != null && bssid.length > 0 ? bssid[bssid.length - 1] & 0xff : 0;
        address[3] = (byte) Math.max(2, Math.min(254, host));
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean mSuc;
        private final boolean mCancelled;
        private final String mBssid;
        private final InetAddress mAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            mSuc = suc;
            mCancelled = cancelled;
            mBssid = bssid;
            mAddress = address;
        }

        @Override
        public boolean isSuc() {
            return mSuc;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public String getBssid() {
            return mBssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return mAddress;
        }

        @Override
        public String toString() {
            return "bssid=" + mBssid + ", address=" + (mAddress == null ? null : mAddress.getHostAddress());
        }
    }
}
