/*
 * Forwards UDP client setup and message sending from the uni-app JavaScript side to the static
 * SocketUtils methods unchanged. This class holds no state of its own.
 */
package com.telnovik.ubase.module;

import com.telnovik.ubase.utils.SocketUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class USocket extends UniModule {
    private static final String TAG = "USocket";

    @UniJSMethod(uiThread = false)
    public void initUdpClient(String host, int port) {
        SocketUtils.initUdpClient(host, port);
    }

    @UniJSMethod(uiThread = false)
    public void sendToServer(String message) {
        SocketUtils.sendToServer(message);
    }
}
