/*
 * Bridges an Android broadcast action to a JS callback. Registering builds a receiver that, for
 * each matching intent, invokes the callback kept alive so it can fire repeatedly. It passes
 * either null or an int extra. The receiver is registered on the application context and held only
 * weakly here.
 */
package com.telnovik.ubase.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.ref.WeakReference;

public class BroadcastReceiverData {

    private WeakReference<BroadcastReceiver> mReceiver;

    private static final String TAG = "BroadcastReceiverData";

    public void registerReceiver(Context context, String action, UniJSCallback callback) {
        init(context, action, callback);
    }

    public void registerReceiver(Context context, String action, String key, UniJSCallback callback) {
        init(context, action, key, callback);
    }

    public void unregisterReceiver(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (mReceiver != null && mReceiver.get() != null) {
            // Uses the application context, matching where it was registered; clearing the field
            // makes a second call do nothing.
            applicationContext.unregisterReceiver(mReceiver.get());
            mReceiver = null;
        }
    }

    private void init(Context context, String action, UniJSCallback callback) {
        mReceiver = new WeakReference<>(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String receivedAction = intent.getAction();
                if (receivedAction == null) {
                    return;
                }
                // The filter already limits delivery to this action; this check and the null guard
                // keep the callback from firing on anything else.
                if (action.equals(receivedAction)) {
                    if (callback != null) {
                        callback.invokeAndKeepAlive(null);
                    }
                }
            }
        });

        registerReceiver(context, action);
    }

    private void init(Context context, String action, String key, UniJSCallback callback) {
        mReceiver = new WeakReference<>(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String receivedAction = intent.getAction();
                if (receivedAction == null) {
                    return;
                }
                if (action.equals(receivedAction)) {
                    if (callback != null) {
                        // A missing extra is reported as -1: an intent carrying 42 under key
                        // yields 42, and one without key yields -1.
                        int value = intent.getIntExtra(key, -1);
                        callback.invokeAndKeepAlive(value);
                    }
                }
            }
        });
        registerReceiver(context, action);
    }

    private void registerReceiver(Context context, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (context != null) {
            if (mReceiver != null && mReceiver.get() != null) {
                // Registering on the application context lets the receiver outlive the calling
                // Activity.
                context.getApplicationContext().registerReceiver(mReceiver.get(), filter);
            }
        }
    }
}
