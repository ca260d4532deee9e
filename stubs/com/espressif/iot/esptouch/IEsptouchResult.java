// Stand-in for Espressif's EspTouch library (com.espressif.iot.esptouch): one device's answer.
// Its getters are what the page receives as data (fastjson reads them).
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    boolean isSuc();

    boolean isCancelled();

    String getBssid();

    InetAddress getInetAddress();
}
