/*
 * Lets the uni-app JavaScript side check and request Android runtime permissions, with one check
 * and one request method per permission. Each check passes the matching constant below to the
 * inherited hasPermissions. Each request passes the caller's prompt text, that constant and the
 * callback to the inherited requestPermission. The two Bluetooth permissions exist only from
 * Android 12 (API 31, VERSION_CODES.S). Below that level their checks report true and their
 * requests do nothing.
 */
package com.telnovik.ubase.module;

import android.Manifest;
import android.os.Build;

import com.telnovik.ubase.base.BasePermissions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@SuppressWarnings({"unused"})
public class UPermissions extends BasePermissions {

    private static final String TAG = "UEasyPermissions";

    // These alias the platform permission strings, so a check and its matching request always pass
    // the identical value.
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String BLUETOOTH_SCAN = Manifest.permission.BLUETOOTH_SCAN;
    private static final String BLUETOOTH_CONNECT = Manifest.permission.BLUETOOTH_CONNECT;
    private static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * 检查是否有摄像头权限
     */
    @UniJSMethod(uiThread = false)
    public boolean hasPermissionsCamera() {
        return hasPermissions(CAMERA);
    }

    /**
     * 检查是否有位置权限
     */
    @UniJSMethod(uiThread = false)
    public boolean hasPermissionsAccessFineLocation() {
        return hasPermissions(ACCESS_FINE_LOCATION);
    }

    /**
     * 检查是否有蓝牙扫描权限(Android12+)
     */
    @UniJSMethod(uiThread = false)
    public boolean hasPermissionsBlueToothScan() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT were added in Android 12. On older releases
        // Bluetooth access comes from install-time permissions, so nothing is asked at runtime and
        // true is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasPermissions(BLUETOOTH_SCAN);
        } else {
            return true;
        }
    }

    /**
     * 检查是否有蓝牙连接权限(Android12+)
     */
    @UniJSMethod(uiThread = false)
    public boolean hasPermissionsBlueToothConnect() {
        // The connect permission uses the same API 31 gate as the scan check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasPermissions(BLUETOOTH_CONNECT);
        } else {
            return true;
        }
    }

    /**
     * 检查是否有录音权限
     */
    @UniJSMethod(uiThread = false)
    public boolean hasPermissionsRecordAudio() {
        return hasPermissions(RECORD_AUDIO);
    }

    /**
     * 检查是否有外部存储权限
     */
    @UniJSMethod(uiThread = false)
    public boolean hasPermissionsWriteExternalStorage() {
        return hasPermissions(WRITE_EXTERNAL_STORAGE);
    }


    /**
     * 申请摄像头权限
     *
     * @param tips          申请权限时的提示
     * @param uniJSCallback 申请权限后的回调
     */
    @UniJSMethod(uiThread = false)
    public void requestPermissionsCamera(String tips, UniJSCallback uniJSCallback) {
        // tips is the text shown while asking. The outcome reaches uniJSCallback through the
        // inherited requestPermission.
        requestPermission(tips, CAMERA, uniJSCallback);
    }

    /**
     * 申请位置权限
     *
     * @param tips          申请权限时的提示
     * @param uniJSCallback 申请权限后的回调
     */
    @UniJSMethod(uiThread = false)
    public void requestPermissionAccessFineLocation(String tips, UniJSCallback uniJSCallback) {
        requestPermission(tips, ACCESS_FINE_LOCATION, uniJSCallback);
    }

    /**
     * 申请蓝牙扫描权限(Android12+)
     *
     * @param tips          申请权限时的提示
     * @param uniJSCallback 申请权限后的回调
     */
    @UniJSMethod(uiThread = false)
    public void requestPermissionBlueToothScan(String tips, UniJSCallback uniJSCallback) {
        // Below API 31 the request is skipped and uniJSCallback is never invoked. Callers on those
        // devices can use hasPermissionsBlueToothScan, which returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermission(tips, BLUETOOTH_SCAN, uniJSCallback);
        }
    }

    /**
     * 申请蓝牙链接权限(Android12+)
     *
     * @param tips          申请权限时的提示
     * @param uniJSCallback 申请权限后的回调
     */
    @UniJSMethod(uiThread = false)
    public void requestPermissionBlueToothConnect(String tips, UniJSCallback uniJSCallback) {
        // Uses the same API 31 gate as the scan request. On older devices no request is made and
        // the callback gets no reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermission(tips, BLUETOOTH_CONNECT, uniJSCallback);
        }
    }

    /**
     * 申请录音权限
     *
     * @param tips          申请权限时的提示
     * @param uniJSCallback 申请权限后的回调
     */
    @UniJSMethod(uiThread = false)
    public void requestPermissionRecordAudio(String tips, UniJSCallback uniJSCallback) {
        requestPermission(tips, RECORD_AUDIO, uniJSCallback);
    }

    /**
     * 申请外部存储权限
     *
     * @param tips          申请权限时的提示
     * @param uniJSCallback 申请权限后的回调
     */
    @UniJSMethod(uiThread = false)
    public void requestPermissionWriteExternalStorage(String tips, UniJSCallback uniJSCallback) {
        requestPermission(tips, WRITE_EXTERNAL_STORAGE, uniJSCallback);
    }
}
