// Stand-in for Tencent's XP2P SDK (not served here): the callback through which the P2P link
// reports to the app. Only the members the plugin implements.
package com.tencent.xnet;

public interface XP2PCallback {

    void fail(String deviceId, int type);

    void commandRequest(String deviceId, String msg);

    /** Link events: 1004 with {"mode":"ready"} when the stream can be fetched, 1003 when the service stopped. */
    void xp2pEventNotify(String deviceId, String msg, int event);

    void avDataRecvHandle(String deviceId, byte[] data, int len);

    void avDataCloseHandle(String deviceId, String msg, int code);

    /** A message the camera pushed; the returned text is the app's reply. */
    String onDeviceMsgArrived(String deviceId, byte[] msg, int len);
}
