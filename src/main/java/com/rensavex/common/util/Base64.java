/*
 * Converts between bytes and padded Base64 text held in char arrays. encode maps every three bytes
 * to four characters, and decode reverses this through a running bit buffer. decode accepts only
 * the standard alphabet with '=' at the end, and throws IllegalArgumentException for anything
 * else.
 */
package com.rensavex.common.util;

/**
 * Base64 (RFC 4648, with padding) on char arrays, as PreferenceStore stores its strings.
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static char[] encode(byte[] data) {
        // Every group of up to three bytes yields four chars, so 5 bytes give (5 + 2) / 3 * 4 = 8
        // chars.
        char[] out = new char[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
            out[o++] = ALPHABET[b0 >> 2];
            out[o++] = ALPHABET[((b0 & 0x3) << 4) | (b1 >> 4)];
            // Trace for "Ma" (bytes 77 and 97): 77 >> 2 = 19 gives 'T', (1 << 4) | 6 = 22 gives
            // 'W', (1 << 2) | 0 = 4 gives 'E', and the missing third byte gives '=', so the result
            // is "TWE=".
            out[o++] = i + 1 < data.length ? ALPHABET[((b1 & 0xF) << 2) | (b2 >> 6)] : '=';
            out[o++] = i + 2 < data.length ? ALPHABET[b2 & 0x3F] : '=';
        }
        return out;
    }

    public static byte[] decode(char[] data) {
        int length = data.length;
        while (length > 0 && data[length - 1] == '=') {
            length--;
        }
        // The full length must be a multiple of 4 and at most two '=' may end it, so "TWE" and
        // "T===" are both refused.
        if (data.length % 4 != 0 || data.length - length > 2) {
            throw new IllegalArgumentException("not Base64");
        }
        // Each unpadded char carries 6 bits, so "TWE=" with 3 data chars gives 3 * 3 / 4 = 2
        // bytes.
        byte[] out = new byte[length * 3 / 4];
        int buffer = 0;
        int bits = 0;
        int o = 0;
        for (int i = 0; i < length; i++) {
            int value = indexOf(data[i]);
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // buffer is never masked and its high bits overflow away, but the cast keeps only
                // the 8 bits just above the bits still pending. Bits left over from the last char
                // are dropped.
                out[o++] = (byte) (buffer >> bits);
            }
        }
        return out;
    }

    private static int indexOf(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        } else if (c == '+') {
            return 62;
        } else if (c == '/') {
            return 63;
        }
        throw new IllegalArgumentException("not Base64: " + c);
    }
}
