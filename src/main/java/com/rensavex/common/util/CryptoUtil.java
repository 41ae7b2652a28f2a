/*
 * Encrypts and decrypts the strings of the SDK's protocol with AES. Each call creates its own
 * Cipher and keeps no state between calls. Both methods throw on any failure instead of returning
 * null.
 */
package com.rensavex.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the SDK's protocol: AES/ECB/PKCS5Padding with the bytes of the 16-character key. The
 * plain text is UTF-8 and the cipher text travels as lower-case hex, which a URL carries as it is.
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptAes(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
        // PKCS5 padding rounds the text up to whole 16-byte blocks, so a 5-byte text gives 16
        // cipher bytes and 32 hex digits, and a 16-byte text gives 32 bytes.
        byte[] encrypted = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            // Each byte becomes two digits, high nibble first: byte 0xA5 (-91) gives (b >> 4) &
            // 0xF = 10 and b & 0xF = 5, so "a5". The masks drop the sign bits of the negative
            // byte.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static String decryptAes(String src, String key) throws Exception {
        String hex = src.trim();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length of hex cipher text");
        }
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            // parseInt with radix 16 also accepts upper-case digits; a pair that is not hex throws
            // NumberFormatException.
            encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(key));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec toKey(String key) {
        // The key's UTF-8 bytes are used directly. AES needs 16, 24 or 32 of them; with any other
        // count Cipher.init throws InvalidKeyException.
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
