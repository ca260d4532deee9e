// Stand-in for info.mqtt.android.service.MqttAndroidClient (the Paho Android service client, not
// served here): only the members MqttUtils calls. The work is handed to Eclipse Paho's
// MqttAsyncClient; as on Android, answers, state changes and messages reach the caller on the main
// thread. A call the client can't start (not connected, closed, ...) answers the listener's
// onFailure instead of throwing.
package info.mqtt.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Runs the connection in this process through Eclipse Paho's MqttAsyncClient with in-memory
 * persistence, where the Paho Android client works through its bound MqttService, and it ignores
 * the ackType argument. setForegroundService starts no foreground service here: the notification
 * is only posted through NotificationManager after a successful connect and cancelled in close.
 * disconnect blocks the calling thread for up to a second while it waits for completion, unlike
 * the library's call, which hands back its token without waiting.
 */
public class MqttAndroidClient {

    private static final String TAG = "MqttAndroidClient";

    private final Context mContext;
    private final MqttAsyncClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Notification mForegroundNotification;
    private int mForegroundId;

    public MqttAndroidClient(Context context, String serverURI, String clientId, Ack ackType) {
        mContext = context;
        try {
            // Paho acknowledges each message when its listener returns: AUTO_ACK.
            mClient = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The notification the service shows while it runs: from the first successful connect to close. */
    public void setForegroundService(Notification notification, int id) {
        mForegroundNotification = notification;
        mForegroundId = id;
    }

    public void setCallback(MqttCallback callback) {
        mClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (callback instanceof MqttCallbackExtended) {
                    mMainHandler.post(() -> ((MqttCallbackExtended) callback).connectComplete(reconnect, serverURI));
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                mMainHandler.post(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                mMainHandler.post(() -> {
                    try {
                        callback.messageArrived(topic, message);
                    } catch (Exception e) {
                        Log.e(TAG, "messageArrived", e);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mMainHandler.post(() -> callback.deliveryComplete(token));
            }
        });
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) {
        IMqttActionListener onMain = onMain(callback);
        try {
            return mClient.connect(options, userContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    showForegroundNotification();
                    onMain.onSuccess(asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    onMain.onFailure(asyncActionToken, exception);
                }
            });
        } catch (MqttException | RuntimeException e) {
            onMain.onFailure(null, e);
            return null;
        }
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        mClient.setBufferOpts(bufferOpts);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) {
        try {
            return mClient.subscribe(topic, qos, userContext, onMain(callback));
        } catch (MqttException | RuntimeException e) {
            onMain(callback).onFailure(null, e);
            return null;
        }
    }

    public IMqttToken subscribe(String topic, int qos, IMqttMessageListener messageListener) {
        try {
            return mClient.subscribe(topic, qos, (arrivedTopic, message) -> mMainHandler.post(() -> {
                try {
                    messageListener.messageArrived(arrivedTopic, message);
                } catch (Exception e) {
                    Log.e(TAG, "messageArrived", e);
                }
            }));
        } catch (MqttException | RuntimeException e) {
            Log.e(TAG, "subscribe " + topic + ": " + e);
            return null;
        }
    }

    public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener callback) {
        try {
            return mClient.unsubscribe(topic, userContext, onMain(callback));
        } catch (MqttException | RuntimeException e) {
            onMain(callback).onFailure(null, e);
            return null;
        }
    }

    /** Waits (up to a second) until the client is at rest, so a following connect can start. */
    public IMqttToken disconnect() {
        try {
            IMqttToken token = mClient.disconnect();
            token.waitForCompletion(1000);
            return token;
        } catch (MqttException e) {
            Log.e(TAG, "disconnect: " + e);
            return null;
        }
    }

    /** Releases the client for good, dropping the connection first if there is one. */
    public void close() {
        try {
            if (mClient.isConnected()) {
                mClient.disconnect(0).waitForCompletion(1000);
            }
            mClient.close();
        } catch (MqttException e) {
            Log.e(TAG, "close: " + e);
        }
        if (mForegroundNotification != null) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mForegroundId);
        }
    }

    private void showForegroundNotification() {
        if (mForegroundNotification != null) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(mForegroundId, mForegroundNotification);
        }
    }

    /** Hands the listener's answers to the main thread. */
    private IMqttActionListener onMain(IMqttActionListener callback) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (callback != null) {
                    mMainHandler.post(() -> callback.onSuccess(asyncActionToken));
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (callback != null) {
                    mMainHandler.post(() -> callback.onFailure(asyncActionToken, exception));
                }
            }
        };
    }
}
