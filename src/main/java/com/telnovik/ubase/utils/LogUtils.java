/*
 * Thin wrappers over android.util.Log that log only while ableLog is set. Each returns Log's own
 * result, or -1 when logging is off.
 */
package com.telnovik.ubase.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Nothing in this class changes it, so every call logs.
     */
    private static boolean ableLog = true;

    public static int v(String tag, String msg) {
        if (ableLog) {
            return Log.v(tag,msg);
        }

        return -1;
    }
    public static int d(String tag, String msg) {
        if (ableLog) {
            return Log.d(tag,msg);
        }

        return -1;
    }
    public static int i(String tag, String msg) {
        if (ableLog) {
            return Log.i(tag,msg);
        }

        return -1;
    }
    public static int w(String tag, String msg) {
        if (ableLog) {
            return Log.w(tag,msg);
        }

        return -1;
    }
    public static int e(String tag, String msg) {
        if (ableLog) {
            return Log.e(tag,msg);
        }

        return -1;
    }
}
