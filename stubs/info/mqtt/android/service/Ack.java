// Stand-in for info.mqtt.android.service.Ack (the Paho Android service's acknowledge mode, not
// served here). Only AUTO_ACK is used: each message is acknowledged once it has been handed on.
package info.mqtt.android.service;

public enum Ack {
    AUTO_ACK
}
