/*
 * Lets JavaScript write to the native log through LogUtils, with the caller choosing both tag and
 * message.
 */
package com.telnovik.ubase.module;

import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.utils.LogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class ULog extends BaseModule {


    @UniJSMethod(uiThread = false)
    public void debug(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    @UniJSMethod(uiThread = false)
    public void error(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    @UniJSMethod(uiThread = false)
    public void info(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    @UniJSMethod(uiThread = false)
    public void log(String tag, String msg) {
        // log has no level of its own and maps to LogUtils.v, while debug, error, info and warn
        // map to d, e, i and w.
        LogUtils.v(tag, msg);
    }

    @UniJSMethod(uiThread = false)
    public void warn(String tag, String msg) {
        LogUtils.w(tag, msg);
    }
}
