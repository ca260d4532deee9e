package com.telnovik.ubase.example;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Another party on the MQTT broker (a lock or the cloud publishing to the app's topic): the example
 * host's and the tests' way to put a message on a topic of the broker the page is connected to.
 */
public final class MqttPeer {

    private MqttPeer() {
    }

    /** Publishes text once (QoS 1, not retained) to topic on the broker at serverURI, e.g. tcp://127.0.0.1:1883. */
    public static void publish(String serverURI, String topic, String text) throws MqttException {
        MqttClient client = new MqttClient(serverURI, MqttClient.generateClientId(), new MemoryPersistence());
        try {
            client.connect();
            client.publish(topic, text.getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
        } finally {
            client.close();
        }
    }
}
