// Stand-in for Espressif's EspTouch v2 library (com.espressif.iot.esptouch2.provision): what a
// provisioning run sends to the device, built by its Builder.
package com.espressif.iot.esptouch2.provision;

import android.content.Context;

import com.espressif.iot.esptouch.EsptouchTask;

import java.nio.charset.StandardCharsets;

public class EspProvisioningRequest {

    final byte[] ssid;
    final byte[] bssid;
    final byte[] password;

    private EspProvisioningRequest(Builder builder) {
        ssid = builder.mSsid;
        bssid = builder.mBssid;
        password = builder.mPassword;
    }

    @Override
    public String toString() {
        return "EspProvisioningRequest{ssid=" + (ssid == null ? null : new String(ssid, StandardCharsets.UTF_8))
                + ", bssid=" + EsptouchTask.formatBssid(bssid) + "}";
    }

    public static class Builder {
        private byte[] mSsid;
        private byte[] mBssid;
        private byte[] mPassword;

        public Builder(Context context) {
        }

        public Builder setSSID(byte[] ssid) {
            mSsid = ssid;
            return this;
        }

        public Builder setBSSID(byte[] bssid) {
            mBssid = bssid;
            return this;
        }

        public Builder setPassword(byte[] password) {
            mPassword = password;
            return this;
        }

        /** Extra data for the device; the stand-in device has no use for it. */
        public Builder setReservedData(byte[] reservedData) {
            return this;
        }

        /** Key the password is sent under; the stand-in device reads it in clear. */
        public Builder setAESKey(byte[] aesKey) {
            return this;
        }

        public EspProvisioningRequest build() {
            return new EspProvisioningRequest(this);
        }
    }
}
