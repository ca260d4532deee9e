/*
 * Computes an HMAC-SHA256 of a UTF-8 message keyed by a UTF-8 secret, and returns it as lowercase
 * hex cut to a requested length.
 */
package cn.quarovia.nativelibs.utils.Encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA256 {

    /**
     * HmacSHA256签名
     *
     * @param message 内容
     * @param secret  密钥
     * @param length  返回的十六进制字符串截取长度
     */
    public static String sha256_HMAC(String message, String secret, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                // Masking with 0xff turns each signed byte into 0 to 255, so every byte yields
                // exactly two hex digits and the full digest is 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            // For example, a length of 16 returns the first 8 bytes as hex, and 64 or more returns
            // all of it. A negative length makes substring throw.
            return sb.length() > length ? sb.substring(0, length) : sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
