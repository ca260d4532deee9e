/*
 * Installs a callback on the XP2P library whose handlers write each event to the log and do
 * nothing else, answering device messages with null.
 */
package com.telnovik.ubase.utils;

import com.tencent.xnet.XP2P;
import com.tencent.xnet.XP2PCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class XP2PUtils {


    private static final String TAG = "XP2PUtils";

    public static void setCallback(UniJSCallback callback){
        XP2P.setCallback(new XP2PCallback() {
            @Override
            public void fail(String deviceId, int type) {
                LogUtils.e(TAG + "setCallback fail ： ", deviceId);
            }

            @Override
            public void commandRequest(String deviceId, String msg) {
                LogUtils.e(TAG + "setCallback fail ： ", msg);
            }

            @Override
            public void xp2pEventNotify(String deviceId, String msg, int type) {
                LogUtils.e(TAG + "setCallback fail ： ", msg);
            }

            @Override
            public void avDataRecvHandle(String deviceId, byte[] data, int sequence) {
                // String.valueOf on a byte array logs its type-and-hash text, not the received
                // bytes.
                LogUtils.e(TAG + "setCallback fail ： ", String.valueOf(data));
            }

            @Override
            public void avDataCloseHandle(String deviceId, String msg, int code) {
                LogUtils.e(TAG + "setCallback avDataCloseHandle ： ", msg);
            }

            @Override
            public String onDeviceMsgArrived(String deviceId, byte[] msg, int len) {
                // The message bytes are decoded with the default charset; returning null sends no
                // reply text back.
                LogUtils.e(TAG + "setCallback onDeviceMsgArrived ： ", new String(msg));
                return null;
            }
        });
    }
}
