// Small replacement for Espressif's EspTouch library (com.espressif.iot.esptouch.util.TouchNetUtil):
// the access point's BSSID as the 6 bytes the provisioning packets carry.
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {

    /** "aa:bb:cc:dd:ee:ff" (or "-" separated) to 6 bytes; null for null. */
    public static byte[] parseBssid2bytes(String bssid) {
        if (bssid == null) {
            return null;
        }
        String[] parts = bssid.split("[:-]");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
