/*
 * Treats both Java null and the text "null", in any case, as absent, and makes UUIDs as 32 hex
 * characters without dashes.
 */
package com.telnovik.ubase.utils;

import java.util.UUID;

public class StringUtil {

    public static boolean isNotNull(String name){
        return name != null && !"null".equalsIgnoreCase(name);
    }

    public static final String getUUIDStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
