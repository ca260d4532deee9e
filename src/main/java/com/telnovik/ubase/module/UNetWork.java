/*
 * Passes JavaScript network calls to NetWorkUtils with the module's context: an int
 * connection-state query, and registering or unregistering a network change receiver that reports
 * through the given callback.
 */
package com.telnovik.ubase.module;

import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.NetWorkUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UNetWork extends BaseModule {

    private static String TAG = "UNetWork";

    // 获取当前的网络连接状态
    @UniJSMethod(uiThread = false)
    public int getNetWorkState() {
        // Returns the int state code from NetWorkUtils unchanged; this class gives the values no
        // meaning of its own.
        return NetWorkUtils.getNetWorkState(getContext());
    }

    // 开启网络监听
    @UniJSMethod(uiThread = false)
    public void registerReceiver(UniJSCallback callback) {
        NetWorkUtils.registerReceiver(getContext(), callback);
    }

    // 取消网络监听
    @UniJSMethod(uiThread = false)
    public void unregisterReceiver() {
        NetWorkUtils.unregisterReceiver(getContext());
    }

}
