/*
 * Configures and drives one MQTT client from JavaScript through static MqttUtils methods. onInit
 * flattens the JSON settings into an MqttOptions and hands it to MqttUtils. The later connect,
 * subscribe, unsubscribe, disconnect and close calls carry no settings of their own beyond
 * optional topic and QoS overrides, so within this class host, credentials and default topic reach
 * MqttUtils only through onInit. Connection-state and message-arrival callbacks are registered
 * separately from the callbacks passed to individual operations.
 */
package com.telnovik.ubase.module;

import com.alibaba.fastjson.JSONObject;
import com.telnovik.ubase.base.BaseModule;
import com.telnovik.ubase.bean.MqttOptions;
import com.telnovik.ubase.utils.LogUtils;
import com.telnovik.ubase.utils.MqttUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UMqtt extends BaseModule {

    private static final String TAG = "UMqtt";

    @UniJSMethod(uiThread = false)
    public void onInit(JSONObject params) {
        LogUtils.e(TAG, "onInit start");

        String serverUrl = params.getString("protocol");
        String host = params.getString("host");
        // port, qos, cleanSession, connectionTimeout, keepAliveInterval and automaticReconnect
        // default to 0 or false when missing.
        int port = params.getIntValue("port");
        String clientId = params.getString("clientId");
        String userName = params.getString("userName");
        String passWord = params.getString("passWord");
        String subscriptionTopic = params.getString("subscriptionTopic");
        int qos = params.getIntValue("qos");
        boolean isCleanSession = params.getBooleanValue("cleanSession");
        int connectionTimeout = params.getIntValue("connectionTimeout");
        int keepAliveInterval = params.getIntValue("keepAliveInterval");
        boolean automaticReconnect = params.getBooleanValue("automaticReconnect");

        MqttOptions options = new MqttOptions();
        options.setHost(serverUrl + host + ":" + port);
        options.setClientId(clientId);
        options.setUserName(userName);
        options.setPassWord(passWord);
        options.setSubscriptionTopic(subscriptionTopic);
        options.setQos(qos);
        options.setCleanSession(isCleanSession);
        options.setConnectionTimeout(connectionTimeout);
        options.setKeepAliveInterval(keepAliveInterval);
        options.setAutomaticReconnect(automaticReconnect);

        // Passes null as the context when mUniSDKInstance is absent, whereas the other methods use
        // getContext().
        MqttUtils.onInit(mUniSDKInstance != null ? mUniSDKInstance.getContext() : null, options);
    }

    @UniJSMethod(uiThread = false)
    public static void setConnectStateChangeCallback(UniJSCallback callback) {
        MqttUtils.setConnectStateChangeCallback(callback);
    }

    @UniJSMethod(uiThread = false)
    public void onConnect(UniJSCallback callback) {
        MqttUtils.onConnect(getContext(), callback);
    }

    @UniJSMethod(uiThread = false)
    public static void setMessageArrivedCallback(UniJSCallback callback) {
        MqttUtils.setMessageArrivedCallback(callback);
    }

    @UniJSMethod(uiThread = false)
    public void onSubscribe(UniJSCallback callback) {
        MqttUtils.onSubscribe(getContext(), callback);
    }

    @UniJSMethod(uiThread = false)
    public void onSubscribeByTopic(String topic, UniJSCallback callback) {
        // Passes an explicit topic to the MqttUtils.onSubscribe overload, and
        // onSubscribeByTopicAndQos adds an explicit qos as well.
        MqttUtils.onSubscribe(getContext(), topic, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onSubscribeByTopicAndQos(String topic, int qos, UniJSCallback callback) {
        MqttUtils.onSubscribe(getContext(), topic, qos, callback);
    }

    /**
     * Has no UniJSMethod annotation, so it is not among the methods exposed to JavaScript and can
     * be called only from Java.
     */
    public void unSubscribe(UniJSCallback callback) {
        MqttUtils.unSubscribe(getContext(), callback);
    }

    /**
     * The JS method unSubscribe; the runtime keeps one method per name, so a null topic stands for
     * the topic of onInit.
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribe(String topic, UniJSCallback callback) {
        MqttUtils.unSubscribe(getContext(), topic, callback);
    }

    @UniJSMethod(uiThread = false)
    public void onDisconnect() {
        // onDisconnect calls MqttUtils.disconnect and onClose calls MqttUtils.close as separate
        // steps, so JavaScript can disconnect without closing.
        MqttUtils.disconnect();
    }

    @UniJSMethod(uiThread = false)
    public void onClose() {
        MqttUtils.close();
    }

}
