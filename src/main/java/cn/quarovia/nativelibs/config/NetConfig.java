/*
 * Process-wide holder for the TMS address. It starts as an empty string, so devInitP2P1 passes an
 * empty address until setTmsAddress runs.
 */
package cn.quarovia.nativelibs.config;

/**
 * P2P服务器(TMS)地址，由initSdkConfig设置，P2P初始化时使用
 */
public class NetConfig {

    private static String tmsAddress = "";

    public static void setTmsAddress(String address) {
        tmsAddress = address;
    }

    public static String getTmsAddress() {
        return tmsAddress;
    }
}
