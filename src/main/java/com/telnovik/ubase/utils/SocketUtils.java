/*
 * Sends text as UDP datagrams to the one host and port set by initUdpClient; the target is kept in
 * static fields, so every sendToServer goes to the most recently configured one.
 */
package com.telnovik.ubase.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketUtils {

    private  static final String TAG = "SocketUtils";

    private static DatagramSocket mUdpSocket;
    private static int mPort;
    private static InetAddress mInetAddress;

    /**
     * Errors are only printed. After a failed call the address is null, and sendToServer then does
     * nothing.
     */
    public static void initUdpClient(String host, int port){
        try {
            mPort = port;
            mInetAddress = InetAddress.getByName(host);
            // After a successful lookup the old socket is closed before the new one is made, so
            // re-initializing does not leave the previous socket open.
            if (mUdpSocket != null) {
                mUdpSocket.close();
            }
            mUdpSocket = new DatagramSocket();
        } catch (Exception e) {
            mInetAddress = null;
            e.printStackTrace();
        }
    }

    public static void sendToServer(String text) {
        // Port 0 counts as unset, as does a failed or missing init.
        if (mUdpSocket == null || mInetAddress == null || mPort == 0){
            return;
        }

        // Encoded with the platform default charset; a send error is printed and the text is
        // dropped.
        byte[] bytes = text.getBytes();
        DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, mInetAddress, mPort);
        try {
            mUdpSocket.send(datagramPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
