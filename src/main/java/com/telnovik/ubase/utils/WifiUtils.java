/*
 * Builds a WifiData snapshot of the current Wi-Fi connection with the ESPTouch helpers. When Wi-Fi
 * is not connected it returns early with wifiConnected false and the other fields unset. Otherwise
 * it fills in the address, the band, the SSID and the BSSID.
 */
package com.telnovik.ubase.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.espressif.iot.esptouch2.provision.TouchNetUtil;
import com.telnovik.ubase.bean.WifiData;

public class WifiUtils {

    private static final String TAG = "WifiUtils";

    public static WifiData getWifiInfo(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiData wifiInfo = new WifiData();
        wifiInfo.wifiConnected = false;

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (!TouchNetUtil.isWifiConnected(wifiManager)) {
            return wifiInfo;
        }

        String ssidString = TouchNetUtil.getSsidString(connectionInfo);

        // An IP of 0 means the connection info holds none, so the helpers supply an IPv4 address
        // instead, or an IPv6 one if no IPv4 address is found.
        if (connectionInfo.getIpAddress() != 0) {
            wifiInfo.address = TouchNetUtil.getAddress(connectionInfo.getIpAddress());
        } else {
            wifiInfo.address = TouchNetUtil.getIPv4Address();
            if (wifiInfo.address == null) {
                wifiInfo.address = TouchNetUtil.getIPv6Address();
            }
        }

        wifiInfo.wifiConnected = true;
        // getFrequency is in MHz, and the helper decides the band from that value.
        wifiInfo.is5G = TouchNetUtil.is5G(connectionInfo.getFrequency());
        wifiInfo.ssid = ssidString;
        wifiInfo.bssid = connectionInfo.getBSSID();
        LogUtils.e(TAG, "bssid : "+ connectionInfo.getBSSID());
        return wifiInfo;
    }
}
