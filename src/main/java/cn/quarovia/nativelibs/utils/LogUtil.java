/*
 * Thin wrappers over android.util.Log. The one-argument i logs under the fixed tag nativelibs, and
 * the other methods log under the caller's tag.
 */
package cn.quarovia.nativelibs.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "nativelibs";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
