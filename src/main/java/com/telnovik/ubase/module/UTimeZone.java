/*
 * Reports the ID and short display name of the device's default time zone to the uni-app
 * JavaScript side.
 */
package com.telnovik.ubase.module;

import com.telnovik.ubase.base.BaseModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import java.util.TimeZone;

public class UTimeZone extends BaseModule {
    private static final String TAG = "UTimeZone";

    @UniJSMethod(uiThread = false)
    public String getId() {
        return TimeZone.getDefault().getID();
    }

    @UniJSMethod(uiThread = false)
    public String getDisplayName() {
        // false selects the standard-time name even while daylight saving is in effect. SHORT
        // selects the abbreviated form in the default locale.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }
}
