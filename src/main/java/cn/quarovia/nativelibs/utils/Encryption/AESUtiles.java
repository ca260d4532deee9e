/*
 * Encrypts text to Base64 with AES under one fixed key from UrlManganger, and decrypts it back.
 * Both methods pass null through. Decrypt returns its input unchanged whenever that input is not
 * ciphertext this class would produce, so a stored value can be read whether or not it was ever
 * encrypted.
 */
package cn.quarovia.nativelibs.utils.Encryption;

import android.util.Base64;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(密钥为UrlManganger.AES_KEY)，密文为Base64文本
 */
public class AESUtiles {

    private static byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes are the UTF-8 bytes of AES_KEY, so their length must be 16, 24 or 32. Any
        // other length makes init throw, which Encrypt turns into IllegalStateException and
        // Decrypt into returning its input.
        cipher.init(mode, new SecretKeySpec(UrlManganger.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    public static String Encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 不是密文的文本(如未加密的默认值)原样返回
     */
    public static String Decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Invalid Base64 throws IllegalArgumentException, and bad padding or a wrong block
            // size throws GeneralSecurityException; both fall to the catch below.
            String plain = new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            // 解密结果重新加密须得到原文，否则原文不是密文
            return text.equals(Encrypt(plain)) ? plain : text;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return text;
        }
    }
}
