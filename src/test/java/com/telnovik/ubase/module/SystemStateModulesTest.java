/*
 * Checks the uni-app modules that read or watch system state: time zone, logging, Bluetooth,
 * location, network and general tools. Each watcher registers a broadcast receiver that forwards
 * changes to a JS callback. The tests send the system broadcasts themselves and count the answers
 * before and after unregistering. The readers are checked against states set on Robolectric
 * shadows of the system services.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.testing.Page;
import com.telnovik.ubase.testing.RecordingCallback;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemStateModulesTest {

    private final Page page = new Page();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeZoneReportsTheDefaultZone() {
        // The default zone is set before the module is made. The module reports the zone id and
        // its short display name, CST here.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        UTimeZone module = page.module(new UTimeZone());
        assertEquals("Asia/Shanghai", module.getId());
        assertEquals("CST", module.getDisplayName());
    }

    @Test
    public void logMapsJsLevelsOntoAndroidLevels() {
        ULog log = page.module(new ULog());
        // log maps to VERBOSE, debug to DEBUG and warn to WARN. The entries are read back in
        // logging order under the tag.
        log.log("t", "a");
        log.debug("t", "b");
        log.warn("t", "c");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("t");
        assertEquals(Log.VERBOSE, items.get(0).type);
        assertEquals(Log.DEBUG, items.get(1).type);
        assertEquals(Log.WARN, items.get(2).type);
    }

    @Test
    public void bluetoothStateChangesReachJsUntilUnregistered() {
        UBlueTooth module = page.module(new UBlueTooth());
        RecordingCallback callback = new RecordingCallback();
        // Each ACTION_STATE_CHANGED broadcast answers the EXTRA_STATE value as a plain number.
        module.registerReceiver(callback);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // without the extra the state is -1
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The test waits for both answers before checking their order.
        callback.await(2, 5000);
        assertEquals(List.of(BluetoothAdapter.STATE_ON, -1), callback.answers);

        module.unregisterReceiver();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // A short 100 ms wait for a third answer that must not arrive once the receiver is
        // unregistered.
        callback.await(3, 100);
        assertEquals(2, callback.answers.size());
    }

    @Test
    public void gpsStateFollowsTheProvidersAndOpensTheSettings() {
        UGPS module = page.module(new UGPS());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // getGPSState is true when either the GPS or the network provider is enabled, and false
        // only when both are off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(module.getGPSState());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(module.getGPSState());

        RecordingCallback callback = new RecordingCallback();
        module.registerReceiver(callback);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // A single PROVIDERS_CHANGED broadcast gives exactly one answer.
        assertEquals(1, callback.await(1, 5000).answers.size());
        module.unregisterReceiver();

        module.openGPS();
        // openGPS starts the location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void networkStateAndReceiversAsAStack() {
        UNetWork module = page.module(new UNetWork());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi maps to 1, while Bluetooth and having no active network both map to -1.
        assertEquals(1, module.getNetWorkState());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(-1, module.getNetWorkState());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, module.getNetWorkState());

        RecordingCallback first = new RecordingCallback();
        RecordingCallback second = new RecordingCallback();
        // Two registrations leave two live receivers, one for each callback.
        module.registerReceiver(first);
        module.registerReceiver(second);
        module.unregisterReceiver(); // drops the latest only
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        first.await(1, 5000);
        // Only first is still registered, so only first answers.
        assertEquals(1, first.answers.size());
        assertEquals(0, second.answers.size());
        // The remaining receiver is removed here; the broadcast above left it in place.
        module.unregisterReceiver();
    }

    @Test
    public void toolsReportLocationChangesAndOpenSettings() {
        UTools module = page.module(new UTools());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With both providers off, the answer reports GPS as off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RecordingCallback callback = new RecordingCallback();
        module.registerReceiver(callback);
        // Registering again with the same callback replaces the receiver, so one broadcast still
        // gives one answer.
        module.registerReceiver(callback); // replaces, does not double
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        JSONObject answer = (JSONObject) callback.await(1, 5000).last();
        assertEquals(1, callback.answers.size());
        assertEquals("GPS is turned off", answer.getString("msg"));
        // The answer reports the provider state twice: in msg, and as data.gpsIsOpen.
        assertFalse(answer.getJSONObject("data").getBooleanValue("gpsIsOpen"));
        module.unregisterReceiver();

        module.openWiFiSettings();
        // openWiFiSettings starts the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
    }
}
