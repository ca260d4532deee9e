/*
 * Listens on a loopback UDP socket on an OS-chosen port and checks that one sendToServer call
 * arrives as one datagram holding the same UTF-8 text.
 */
package com.telnovik.ubase.module;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class USocketTest {

    @Test
    public void sendsEachTextAsOneDatagram() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0)) {
            // Without this timeout, receive would block forever if no datagram came.
            server.setSoTimeout(5000);
            USocket module = new USocket();
            module.initUdpClient("127.0.0.1", server.getLocalPort());
            module.sendToServer("hello");
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            server.receive(packet);
            assertEquals("hello", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }
}
