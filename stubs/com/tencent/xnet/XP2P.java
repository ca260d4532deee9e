// Stand-in for Tencent's XP2P SDK (not served here): the P2P link to a camera. It acts as one
// camera: after setParamsForXp2pInfo the link comes up and event 1004 {"mode":"ready"} is reported
// from the link's own thread; delegateHttpFlv then hands the local (loopback) stream URL; the
// camera answers get_device_st with its status list (one entry while linked: status 1 while a
// talkback is being sent, else 0; no entry without a link); stopService reports event 1003.
// Nothing goes over the network.
package com.tencent.xnet;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class XP2P {

    private static final String TAG = "XP2P";
    /** The port the SDK's local stream proxy would listen on, loopback only. */
    private static final int PROXY_PORT = 8085;

    private static XP2PCallback sCallback;
    private static String sDeviceId;
    private static boolean sLinked;
    private static boolean sSending;

    public static synchronized void setCallback(XP2PCallback callback) {
        sCallback = callback;
    }

    public static synchronized int startService(String id, String productId, String deviceName) {
        if (id == null || productId == null) {
            return -1;
        }
        sDeviceId = id;
        sLinked = false;
        sSending = false;
        Log.i(TAG, "service started for " + productId + "/" + deviceName);
        return 0;
    }

    public static synchronized int setParamsForXp2pInfo(final String id, String secretId, String secretKey, String xp2pInfo) {
        if (id == null || !id.equals(sDeviceId) || xp2pInfo == null || xp2pInfo.isEmpty()) {
            return -1;
        }
        sLinked = true;
        final XP2PCallback callback = sCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.xp2pEventNotify(id, "{\"mode\":\"ready\"}", 1004);
                }
            }
        }, "xp2p-" + id).start();
        return 0;
    }

    private static boolean linked(String id) {
        return sLinked && id != null && id.equals(sDeviceId);
    }

    /** The local URL prefix the stream is fetched from, or null while the link is not up. */
    public static synchronized String delegateHttpFlv(String id) {
        return linked(id) ? "http://127.0.0.1:" + PROXY_PORT + "/" + id + "/" : null;
    }

    public static synchronized String postCommandRequestSync(String id, byte[] command, long len, long timeoutUs) {
        String cmd = new String(command, 0, (int) len, StandardCharsets.UTF_8);
        Log.i(TAG, "command to " + id + ": " + cmd);
        if (!cmd.contains("cmd=get_device_st")) {
            return "";
        }
        return linked(id) ? "[{\"status\":" + (sSending ? 1 : 0) + "}]" : "[]";
    }

    public static synchronized void runSendService(String id, String cmd, boolean crypto) {
        if (linked(id)) {
            sSending = true;
            Log.i(TAG, "talkback channel open to " + id + " (" + cmd + ")");
        }
    }

    public static synchronized void stopSendService(String id, Object data) {
        if (linked(id) && sSending) {
            sSending = false;
            Log.i(TAG, "talkback channel closed to " + id);
        }
    }

    public static void stopService(String id) {
        XP2PCallback callback;
        synchronized (XP2P.class) {
            if (id == null || !id.equals(sDeviceId)) {
                return;
            }
            sDeviceId = null;
            sLinked = false;
            sSending = false;
            callback = sCallback;
        }
        Log.i(TAG, "service stopped for " + id);
        if (callback != null) {
            callback.xp2pEventNotify(id, "{\"mode\":\"stop\"}", 1003);
        }
    }
}
