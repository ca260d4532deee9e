package com.telnovik.ubase.bean;

import java.net.InetAddress;

/**
 * Wi-Fi details UWifi.getWifiInfo returns to JS (fastjson writes the public fields, the address
 * as text). While Wi-Fi is not connected only wifiConnected (false) is set.
 */
public class WifiData {

    public boolean wifiConnected;
    public InetAddress address;
    public boolean is5G;
    public String ssid;
    public String bssid;
}
