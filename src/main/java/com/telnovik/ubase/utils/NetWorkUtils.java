/*
 * Reports the current network type and manages connectivity-change listeners for JS callers.
 * getNetWorkState maps the active, connected network to TYPE_WIFI or TYPE_MOBILE, and any other
 * type, or no connection, to TYPE_NONE. registerReceiver pushes a new receiver for the
 * connectivity-change action onto a static list, and unregisterReceiver pops the one added most
 * recently, so the calls pair up last-in, first-out.
 */
package com.telnovik.ubase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovik.ubase.bean.BroadcastReceiverData;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

public class NetWorkUtils {

    private static final String TAG = "NetWorkUtils";
    private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Created lazily on the first registration and holds the receivers in registration order.
     */
    private static List<BroadcastReceiverData> mBroadcastReceiverList;

    public static final int TYPE_NONE   = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI   = 1;

    public static int getNetWorkState(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Any other connected type, such as Ethernet, falls through to TYPE_NONE.
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return TYPE_MOBILE;
            }
            return TYPE_NONE;
        } else {
            return TYPE_NONE;
        }
    }

    public static void registerReceiver(Context context, UniJSCallback callback){
        if (mBroadcastReceiverList == null){
            mBroadcastReceiverList = new ArrayList<>();
        }

        BroadcastReceiverData broadcastReceiverData = new BroadcastReceiverData();
        broadcastReceiverData.registerReceiver(context, ACTION, callback);
        mBroadcastReceiverList.add(broadcastReceiverData);
    }

    public static void unregisterReceiver(Context context){
        if (context != null && mBroadcastReceiverList != null){
            int size = mBroadcastReceiverList.size();
            if (size > 0){
                // Only the last entry is removed, so two registrations need two unregister calls
                // before neither listens.
                BroadcastReceiverData broadcastReceiverData = mBroadcastReceiverList.get(size - 1);
                if (broadcastReceiverData != null){
                    broadcastReceiverData.unregisterReceiver(context);
                    mBroadcastReceiverList.remove(size - 1);
                }
            }
        }
    }
}
