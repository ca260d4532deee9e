/*
 * Mutable holder for the SSID, BSSID and password strings of a Wi-Fi network; nothing is
 * validated, and each field stays null until its setter is called.
 */
package com.telnovik.ubase.bean;

public class EspTouchOptions {

    private String SSID;
    private String BSSID;
    private String password;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
