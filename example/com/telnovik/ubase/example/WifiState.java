package com.telnovik.ubase.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's Wi-Fi for a run: what Android would report once the phone joined a network. Call it
 * inside the Robolectric run (e.g. from ExamplePage.startStandIns) before the script's first line.
 */
public final class WifiState {

    private WifiState() {
    }

    /**
     * Wi-Fi on and connected to {@code ssid} / {@code bssid} with the phone's IPv4 {@code ip} (a
     * literal, only reported: no traffic goes there) on {@code frequencyMhz} (e.g. 2437 or 5180);
     * the active network becomes that Wi-Fi.
     */
    public static void connect(String ssid, String bssid, String ip, int frequencyMhz) throws UnknownHostException {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setBSSID(bssid);
        shadow.setInetAddress(InetAddress.getByName(ip));
        shadow.setFrequency(frequencyMhz);
        shadow.setNetworkId(1);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
