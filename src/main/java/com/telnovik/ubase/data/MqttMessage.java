package com.telnovik.ubase.data;

/**
 * One arrived MQTT message as handed to JS: the topic it came on and its payload as text.
 * The runtime turns it into JSON through the getters.
 */
public class MqttMessage {

    private final String topic;
    private final String message;

    public MqttMessage(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
