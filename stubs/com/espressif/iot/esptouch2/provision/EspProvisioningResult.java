// Stand-in for Espressif's EspTouch v2 library (com.espressif.iot.esptouch2.provision): one
// device's answer, its BSSID and the address it took.
package com.espressif.iot.esptouch2.provision;

import java.net.InetAddress;

public class EspProvisioningResult {

    public final String bssid;
    public final InetAddress address;

    public EspProvisioningResult(String bssid, InetAddress address) {
        this.bssid = bssid;
        this.address = address;
    }
}
