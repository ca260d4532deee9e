/*
 * Mutable bean with one getter and one setter per field and no other logic. Fields never set keep
 * Java defaults: null for the strings, 0 for qos, connectionTimeout and keepAliveInterval, and
 * false for cleanSession and automaticReconnect. A consumer therefore cannot tell an explicit 0 or
 * false from a value that was never supplied.
 */
package com.telnovik.ubase.bean;

/**
 * Plain holder for the MQTT settings UMqtt reads from JS and MqttUtils keeps; nothing is validated.
 * host is the whole server URI (protocol + host + ":" + port).
 */
public class MqttOptions {

    /**
     * Holds the protocol prefix, host and port as one string; nothing here splits or checks it.
     */
    private String host;
    private String clientId;
    private String userName;
    /**
     * Held and returned as plain text.
     */
    private String passWord;
    private String subscriptionTopic;
    /**
     * MQTT defines levels 0, 1 and 2; the setter accepts any int, so an out-of-range value only
     * fails where it is used.
     */
    private int qos;
    /**
     * Defaults to false when the JS side never sets it.
     */
    private boolean cleanSession;
    /**
     * Stored as given with no unit conversion, so the consumer's unit applies.
     */
    private int connectionTimeout;
    private int keepAliveInterval;
    /**
     * Defaults to false, so reconnecting is off unless it is requested.
     */
    private boolean automaticReconnect;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getSubscriptionTopic() {
        return subscriptionTopic;
    }

    public void setSubscriptionTopic(String subscriptionTopic) {
        this.subscriptionTopic = subscriptionTopic;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    public void setAutomaticReconnect(boolean automaticReconnect) {
        this.automaticReconnect = automaticReconnect;
    }
}
