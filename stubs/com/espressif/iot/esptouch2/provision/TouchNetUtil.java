// Small replacement for Espressif's EspTouch v2 library
// (com.espressif.iot.esptouch2.provision.TouchNetUtil): the phone's Wi-Fi state and addresses,
// read from android.net.wifi and java.net.
package com.espressif.iot.esptouch2.provision;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;

public class TouchNetUtil {

    /** Wi-Fi on and associated with a network (the supplicant finished). */
    public static boolean isWifiConnected(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return wifiManager.isWifiEnabled() && info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /** The SSID without the quotes WifiInfo puts around a UTF-8 name. */
    public static String getSsidString(WifiInfo info) {
        String ssid = info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** WifiInfo's IPv4 int (lowest byte first) as an address. */
    public static InetAddress getAddress(int ipAddress) {
        byte[] bytes = {(byte) ipAddress, (byte) (ipAddress >> 8), (byte) (ipAddress >> 16), (byte) (ipAddress >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static InetAddress getIPv4Address() {
        return findAddress(Inet4Address.class);
    }

    public static InetAddress getIPv6Address() {
        return findAddress(Inet6Address.class);
    }

    /** 5 GHz band: channels 36 to 177. */
    public static boolean is5G(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /** First address of that kind on an interface that is up and not loopback, else null. */
    private static InetAddress findAddress(Class<? extends InetAddress> type) {
        try {
            Enumeration<NetworkInterface> faces = NetworkInterface.getNetworkInterfaces();
            if (faces == null) {
                return null;
            }
            for (NetworkInterface face : Collections.list(faces)) {
                if (!face.isUp() || face.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (type.isInstance(address) && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }
}
