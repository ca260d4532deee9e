// Stands in for FastBle's HexUtil (com.clj.fastble, not served): hex text to bytes.
package com.clj.fastble.utils;

public class HexUtil {

    /** "0A1b" gives {0x0A, 0x1B}; null or "" gives null; an odd last digit is dropped. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
