/*
 * Checks UWifi against Robolectric shadows. Opening Wi-Fi settings must start an activity with
 * ACTION_WIFI_SETTINGS. getWifiInfo must report nothing until the WifiManager's connection info
 * shows a completed association, and getNetWorkState must give 1 for an active, connected Wi-Fi
 * network.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.telnovik.ubase.bean.WifiData;
import com.telnovik.ubase.testing.Page;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UWifiTest {

    @Test
    public void openWiFiSettingOpensTheSettings() {
        Page page = new Page();
        page.module(new UWifi()).openWiFiSetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void getWifiInfoTellsTheNetworkOnlyWhenConnected() throws Exception {
        Page page = new Page();
        UWifi module = page.module(new UWifi());
        // No connection info has been set yet, so the answer is expected to be not connected, with
        // a null ssid.
        WifiData data = module.getWifiInfo();
        assertFalse(data.wifiConnected);
        assertNull(data.ssid);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:0f");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.4.20"));
        // 5180 MHz lies in the 5 GHz band, so is5G must come out true.
        shadowOf(info).setFrequency(5180);
        // COMPLETED marks the association as finished, which the expected JSON reports as
        // wifiConnected true.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) page.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Same module, second call: the new connection info must show up, so the values are read
        // on each call.
        assertEquals("{\"address\":\"192.168.4.20\",\"bssid\":\"aa:bb:cc:dd:ee:0f\",\"is5G\":true,\"ssid\":\"home\",\"wifiConnected\":true}",
                JSON.toJSONString(module.getWifiInfo()));
    }

    @Test
    public void getNetWorkStateTellsWifi() {
        Page page = new Page();
        // Active network: connected, TYPE_WIFI, subtype 0, available.
        shadowOf((ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 1 is the value of ConnectivityManager.TYPE_WIFI.
        assertEquals(1, page.module(new UWifi()).getNetWorkState());
    }
}
