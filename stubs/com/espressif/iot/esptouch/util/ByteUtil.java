// Small replacement for Espressif's EspTouch library (com.espressif.iot.esptouch.util.ByteUtil):
// the text the provisioning packets carry, as bytes.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /** UTF-8 bytes of the text, null for null. */
    public static byte[] getBytesByString(String string) {
        return string == null ? null : string.getBytes(StandardCharsets.UTF_8);
    }
}
