/*
 * Wraps one shared MqttAndroidClient for a uni-app JS bridge and reports every outcome to JS
 * callbacks as a JSON object with code, msg and data. All state lives in static fields. onInit
 * stores the connection settings and builds the client once, and onConnect installs the event
 * callback and connects. onSubscribe and unSubscribe act on a topic, and disconnect or close end
 * the session. Connect, subscribe and unsubscribe first check the client and reply code -1 with
 * the uninitialized text when onInit has not run or close has cleared it; otherwise 200 means
 * success, -1 a lost connection and -2 a failed connect, subscribe or unsubscribe.
 */
package com.telnovik.ubase.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.R;
import com.telnovik.ubase.bean.MqttOptions;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttUtils {

    private static final String TAG = "MqttUtils";

    /**
     * Long-lived listener fired on every completed connect or reconnect, on each lost connection
     * and on a failed connect; it is read when the event happens, so it may be set before or after
     * onConnect.
     */
    private static UniJSCallback mConnectStateChangeCallback;
    /**
     * Receives each message from topics subscribed through onSubscribe, wrapped as the app's
     * MqttMessage holding the topic and the payload text.
     */
    private static UniJSCallback mMessageArrivedCallback;
    private static MqttAndroidClient mMqttAndroidClient;
    /**
     * Default topic for the overloads without a topic argument, and for unSubscribe when it is
     * given null.
     */
    private static String mSubscriptionTopic;
    private static String mHost;
    private static String mUserName;
    private static String mPassWord;

    private static boolean mCleanSession;
    private static boolean mAutomaticReconnect;
    private static int mConnectionTimeout;
    private static int mKeepAliveInterval;
    /**
     * Default QoS for the onSubscribe overloads without a qos argument.
     */
    private static int mQos;

    /**
     * Overwrites the stored settings on every call, so a later onConnect uses the newest timeout,
     * keep-alive, credentials, topic and QoS even when the existing client is kept.
     */
    public static void onInit(Context context, MqttOptions options){
        mHost = options.getHost();
        String clientId = options.getClientId();

        mCleanSession = options.isCleanSession();
        mConnectionTimeout = options.getConnectionTimeout();
        mKeepAliveInterval = options.getKeepAliveInterval();
        mUserName = options.getUserName();
        mPassWord = options.getPassWord();
        mAutomaticReconnect = options.isAutomaticReconnect();
        mSubscriptionTopic = options.getSubscriptionTopic();
        mQos = options.getQos();
        // Later calls keep the existing client, so a changed host or client id has no effect until
        // onClose destroys it.
        if (mMqttAndroidClient == null){
            // Built from the application context so the client holds no passed-in Activity;
            // AUTO_ACK lets the service acknowledge received messages itself.
            mMqttAndroidClient =
                    new MqttAndroidClient(context.getApplicationContext(), mHost, clientId, Ack.AUTO_ACK);
            // Below Android 8 no channel or foreground notification is set up, and the client is
            // used without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    String CHANNEL_ONE_ID = "com.telnovik.smart";
                    String CHANNEL_ONE_NAME = "Channel";
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(notificationChannel);

                    // The activity is looked up by name; if it is not found, the catch below
                    // prints the error and the client keeps running with no foreground
                    // notification, although the channel already exists.
                    Class activityClass = Class.forName("com.telnovik.ubase.ui.activity.MainActivity");
                    // Android 12 and later require a mutability flag on a PendingIntent; tapping
                    // the notification opens the activity found above.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                            new Intent(context, activityClass), PendingIntent.FLAG_MUTABLE);
                    Notification notification = new Notification.Builder(context, CHANNEL_ONE_ID)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.running))
                            .setSmallIcon(R.drawable.push180_icon)
                            .setContentIntent(pendingIntent)
                            .setTicker("ticker")
                            .build();

                    // 参数一：通知消息；参数二：唯一的通知标识。
                    mMqttAndroidClient.setForegroundService(notification, 3);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setConnectStateChangeCallback(UniJSCallback connectStateChangeCallback) {
        mConnectStateChangeCallback = connectStateChangeCallback;
    }

    /**
     * Answers connectCallback once, through invoke, with the result of this attempt; later
     * connection events go only to the state-change listener.
     */
    public static void onConnect(Context context, UniJSCallback connectCallback) {
        if (mMqttAndroidClient == null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("msg", context.getString(R.string.uninitialized));
            jsonObject.put("data", null);
            if (connectCallback != null){
                connectCallback.invoke(jsonObject);
            }
            return;
        }

        // Replaces the callback from any earlier onConnect; each call captures its own context for
        // string lookups.
        mMqttAndroidClient.setCallback(new MqttCallbackExtended() {
            // Runs after the first connect and after each automatic reconnect. On a first success
            // the state listener gets 200 from here while connectCallback gets 200 from onSuccess
            // below.
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                LogUtils.e(TAG, "connectComplete  reconnect ： "+ reconnect);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 200);
                jsonObject.put("msg", context.getString(R.string.connection_successful));
                jsonObject.put("data", null);
                if (mConnectStateChangeCallback != null){
                    mConnectStateChangeCallback.invokeAndKeepAlive(jsonObject);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                // Reports code -1 to the state listener and appends the cause text when there is
                // one.
                LogUtils.e(TAG, "The Connection was lost.");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", -1);
                jsonObject.put("msg", context.getString(R.string.connection_lost)
                        + ": " + (cause != null && cause.getMessage() != null ? " : " + cause.getMessage() : ""));
                jsonObject.put("data", null);
                if (mConnectStateChangeCallback != null){
                    mConnectStateChangeCallback.invokeAndKeepAlive(jsonObject);
                }
            }

            // Only logs; payloads reach JS through the listener that onSubscribe attaches to each
            // topic.
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.e(TAG, "Incoming message: " + new String(message.getPayload()));
            }

            // This class publishes nothing itself, so this only logs deliveries of messages sent
            // by other code on the same client.
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                LogUtils.e(TAG, "deliveryComplete  token ： "+ token.toString());
            }
        });

        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(mCleanSession);
        connectOptions.setConnectionTimeout(mConnectionTimeout);
        connectOptions.setKeepAliveInterval(mKeepAliveInterval);
        connectOptions.setUserName(mUserName);
        // A missing password connects without one.
        if (mPassWord != null) {
            connectOptions.setPassword(mPassWord.toCharArray());
        }
        connectOptions.setAutomaticReconnect(mAutomaticReconnect);
        // Connects asynchronously; the listener reports the first result, and with automatic
        // reconnect on, later recoveries show up only in connectComplete.
        mMqttAndroidClient.connect(connectOptions, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                LogUtils.e(TAG, "Succeeded to connect to: " + mHost);

                // Offline buffering is set up only once a connect succeeds, and it is set again on
                // each later successful onConnect.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                //缓存消息数量上限
                disconnectedBufferOptions.setBufferSize(100);
                //缓存内容不持久化
                disconnectedBufferOptions.setPersistBuffer(false);
                //缓存满时不删除最旧的消息
                disconnectedBufferOptions.setDeleteOldestMessages(false);

                mMqttAndroidClient.setBufferOpts(disconnectedBufferOptions);

                JSONObject callBackJsonObject = new JSONObject();
                callBackJsonObject.put("code", 200);
                callBackJsonObject.put("msg", context.getString(R.string.connection_successful));
                callBackJsonObject.put("data", null);
                if (connectCallback != null){
                    connectCallback.invoke(callBackJsonObject);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                LogUtils.e(TAG, "Failed to connect to: " + mHost +
                        (exception.getMessage() != null ? " : " + exception.getMessage() : ""));
                exception.printStackTrace();

                // A failure goes to both the one-shot connect callback and the keep-alive state
                // listener, each with code -2.
                JSONObject callBackJsonObject = new JSONObject();
                callBackJsonObject.put("code", -2);
                callBackJsonObject.put("msg", context.getString(R.string.connection_fail) + ": " +
                        (exception.getMessage() != null ? " : " + exception.getMessage() : ""));
                callBackJsonObject.put("data", null);
                if (connectCallback != null){
                    connectCallback.invoke(callBackJsonObject);
                }

                if (mConnectStateChangeCallback != null){
                    mConnectStateChangeCallback.invokeAndKeepAlive(callBackJsonObject);
                }
            }
        });
    }

    public static void setMessageArrivedCallback(UniJSCallback messageArrivedCallback) {
        mMessageArrivedCallback = messageArrivedCallback;
    }

    public static void onSubscribe(Context context, UniJSCallback subscribeCallback){
        onSubscribe(context, mSubscriptionTopic, mQos, subscribeCallback);
    }

    public static void onSubscribe(Context context, String subscriptionTopic, UniJSCallback subscribeCallback){
        onSubscribe(context, subscriptionTopic, mQos, subscribeCallback);
    }

    /**
     * Subscribes to the same topic twice: the first call reports success or failure to
     * subscribeCallback, and the second attaches the listener that forwards each arriving message
     * to mMessageArrivedCallback.
     */
    public static void onSubscribe(Context context, String subscriptionTopic, int qos, UniJSCallback subscribeCallback){
        if (mMqttAndroidClient == null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("msg", context.getString(R.string.uninitialized));
            jsonObject.put("data", null);
            if (subscribeCallback != null){
                subscribeCallback.invoke(jsonObject);
            }
            return;
        }
        mMqttAndroidClient.subscribe(subscriptionTopic, qos, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                LogUtils.e(TAG, "Subscribed!");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 200);
                jsonObject.put("msg", context.getString(R.string.successful_subscription));
                jsonObject.put("data", null);
                if (subscribeCallback != null){
                    // invokeAndKeepAlive leaves the JS callback usable for later calls, unlike the
                    // one-shot invoke used for the uninitialized reply.
                    subscribeCallback.invokeAndKeepAlive(jsonObject);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                LogUtils.e(TAG, "Failed to subscribe");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", -2);
                jsonObject.put("msg", context.getString(R.string.failed_to_subscribe)
                        + ": " + (exception != null && exception.getMessage() != null ? " : " + exception.getMessage() : ""));
                jsonObject.put("data", null);
                if (subscribeCallback != null){
                    subscribeCallback.invokeAndKeepAlive(jsonObject);
                }
            }
        });

        mMqttAndroidClient.subscribe(subscriptionTopic, qos, (topic, message) -> {
            LogUtils.e(TAG, "Message: " + topic + " : " + new String(message.getPayload()));

            if (mMessageArrivedCallback != null){
                // The payload bytes are decoded with the platform default charset, which is UTF-8
                // on Android.
                mMessageArrivedCallback.invokeAndKeepAlive(new com.telnovik.ubase.data.MqttMessage(topic, new String(message.getPayload())));
            }
        });
    }

    /**
     * Uses the topic stored by onInit; pass an explicit topic through the other overload.
     */
    public static void unSubscribe(Context context, UniJSCallback subscribeCallback){
        unSubscribe(context, mSubscriptionTopic, subscribeCallback);
    }

    public static void unSubscribe(Context context, String subscriptionTopic, UniJSCallback callback){
        if (mMqttAndroidClient == null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("msg", context.getString(R.string.uninitialized));
            jsonObject.put("data", null);
            if (callback != null){
                callback.invoke(jsonObject);
            }
            return;
        }
        // A null topic stands for the one stored by onInit.
        mMqttAndroidClient.unsubscribe(subscriptionTopic != null ? subscriptionTopic : mSubscriptionTopic, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 200);
                jsonObject.put("msg", "取消订阅成功");
                jsonObject.put("data", null);
                if (callback != null){
                    callback.invokeAndKeepAlive(jsonObject);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", -2);
                jsonObject.put("msg", "取消订阅失败"
                        + ": " + (exception != null && exception.getMessage() != null ? " : " + exception.getMessage() : ""));
                jsonObject.put("data", null);
                if (callback != null){
                    callback.invokeAndKeepAlive(jsonObject);
                }
            }
        });
    }

    /**
     *  与服务器断开连接，保持 mqtt 实例，此后可进行重连操作
     */
    public static void disconnect() {
        LogUtils.e(TAG, "disconnect");
        if (mMqttAndroidClient != null){
            // The client object stays, so onConnect can be called again without a new onInit.
            mMqttAndroidClient.disconnect();
        }
    }

    /**
     *  关闭 mqtt 实例，释放资源，销毁 mqtt 实例
     */
    public static void close() {
        LogUtils.e(TAG, "disconnect");
        if (mMqttAndroidClient != null){
            mMqttAndroidClient.close();
            // With the field cleared, every other operation reports uninitialized until onInit
            // builds a new client, which is when a changed host or client id takes effect.
            mMqttAndroidClient = null;
        }
    }
}
