// Stand-in for Tencent's IoT link SDK: what SoftAP provisioning hands the device (the home Wi-Fi
// and the bind token).
package com.tencent.iot.explorer.link.core.link.entity;

import android.location.Location;

public class LinkTask {

    private String mSsid;
    private String mBssid;
    private String mPassword;
    private String mAccessToken;
    private String mRegion;
    private Location mLocation;
    private int mTimeoutSecond;

    public String getMSsid() {
        return mSsid;
    }

    public void setMSsid(String ssid) {
        mSsid = ssid;
    }

    public void setMBssid(String bssid) {
        mBssid = bssid;
    }

    public void setMPassword(String password) {
        mPassword = password;
    }

    public String getMAccessToken() {
        return mAccessToken;
    }

    public void setMAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setMRegion(String region) {
        mRegion = region;
    }

    public void setMLocation(Location location) {
        mLocation = location;
    }

    public void setMTimeoutSecond(int timeoutSecond) {
        mTimeoutSecond = timeoutSecond;
    }
}
