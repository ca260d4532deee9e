/*
 * Runs ESPTouch v2 provisioning through the library's EspProvisioner and forwards its events to a
 * uni-app JS callback as JSON with code, msg and data. onStart stores the application context,
 * tears down any earlier provisioner through onStop, and creates a new one. It runs and stops a
 * sync pass, then starts provisioning with a request built from the options' SSID, BSSID and
 * password. The provisioning listener answers the callback with 200 on each response, -1 when
 * provisioning stops, and -3 with the exception text on error. onStop stops and closes the current
 * provisioner and drops the reference to it.
 */
package com.telnovik.ubase.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.espressif.iot.esptouch2.provision.EspProvisioner;
import com.espressif.iot.esptouch2.provision.EspProvisioningListener;
import com.espressif.iot.esptouch2.provision.EspProvisioningRequest;
import com.espressif.iot.esptouch2.provision.EspProvisioningResult;
import com.espressif.iot.esptouch2.provision.EspSyncListener;
import com.telnovik.ubase.R;
import com.telnovik.ubase.bean.EspTouchOptions;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class EspTouchV2Utils {

    private static String TAG = "EspTouchV2Utils";

    /**
     * The one live provisioner. It is non-null from onStart until onStop.
     */
    private static EspProvisioner mProvisioner;
    /**
     * Static so the listener can load message strings. Each onStart overwrites it with the latest
     * caller's application context, so no closed screen is kept.
     */
    private static Context mContext;

    public static void onStart(Context context, EspTouchOptions options, UniJSCallback callback){
        EspTouchV2Utils.mContext = context.getApplicationContext();
        String SSID = options.getSSID();
        String BSSID = options.getBSSID();
        String password = options.getPassword();
        byte[] ssid = ByteUtil.getBytesByString(SSID);
        byte[] pwd = ByteUtil.getBytesByString(password);
        byte[] bssid = TouchNetUtil.parseBssid2bytes(BSSID);
        // The earlier run is stopped and closed before its replacement is created, so only one
        // provisioner is ever held in the field.
        if (null != mProvisioner) {
            onStop();
        }
        mProvisioner = new  EspProvisioner(context);

        EspSyncListener espSyncListener = new  EspSyncListener() {
            @Override
            public void onStart() {
                LogUtils.e(TAG,"listener onStart");
            }

            @Override
            public void onStop() {
                LogUtils.e(TAG,"listener onStop");
            }

            @Override
            public void onError(Exception e) {
                LogUtils.e(TAG,"listener onError : " + e.getMessage());
            }
        };
        mProvisioner.startSync(espSyncListener);

        mProvisioner.stopSync();

        // Reserved data and the AES key are set to null. Only SSID, BSSID and password come from
        // the options.
        EspProvisioningRequest request = new  EspProvisioningRequest.Builder(context)
                .setSSID(ssid)
                .setBSSID(bssid)
                .setPassword(pwd)
                .setReservedData(null)
                .setAESKey(null)
                .build();

        EspProvisioningListener provisioningListener = new  EspProvisioningListener() {
            @Override
            public void onStart() {
                LogUtils.e(TAG,"listener2 onStart");
            }

            @Override
            public void onResponse( EspProvisioningResult result) {
                LogUtils.e(TAG,"listener2 onResponse : " + request.toString());

                JSONObject object = new JSONObject();
                object.put("code",200);
                object.put("msg",EspTouchV2Utils.mContext.getString(R.string.network_configuration_is_successful));
                // The callback is invoked once per onResponse call, so a single run can answer the
                // same JS callback more than once.
                object.put("data",result);
                if(callback!=null){
                    callback.invoke(object);
                }
            }

            @Override
            public void onStop() {
                // Reports -1 with the stop message whether or not any onResponse came before it.
                LogUtils.e(TAG,"listener2 onStop");
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",EspTouchV2Utils.mContext.getString(R.string.stop_configuration));
                object.put("data",null);
                if(callback!=null){
                    callback.invoke(object);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils.e(TAG,"listener2 onError : " + e.getMessage());
                JSONObject object = new JSONObject();
                object.put("code",-3);
                // The exception message is appended to the failure string after a full-width
                // colon.
                object.put("msg",EspTouchV2Utils.mContext.getString(R.string.network_configuration_failed) + "：" + e.getMessage());
                object.put("data",null);
                if(callback!=null){
                    callback.invoke(object);
                }
            }
        };
        mProvisioner.startProvisioning(request, provisioningListener);
    }
    public static void onStop(){
        LogUtils.e(TAG,"onStop");
        if (null != mProvisioner) {
            // Provisioning is stopped before the provisioner is closed. Nulling the field lets the
            // next onStart skip the teardown.
            mProvisioner.stopProvisioning();
            mProvisioner.close();
            mProvisioner=null;
        }
    }
}
