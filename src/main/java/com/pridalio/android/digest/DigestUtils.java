/*
 * Computes MD5 digests of strings or byte arrays and renders them as lowercase hexadecimal, two
 * characters per byte, returning null if the MD5 algorithm is unavailable.
 */
package com.pridalio.android.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    public static String md5Hex(String str) {
        return hashString("MD5", str);
    }

    public static String md5Hex(byte[] bytes) {
        return hashBytes("MD5", bytes);
    }

    private static String hashString(String type, String str) {
        // Encodes with the platform default charset, so the same text can hash differently where
        // that charset differs.
        return hashBytes(type, str.getBytes());
    }

    private static String hashBytes(String type, byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            return toHex(messageDigest, bytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String toHex(MessageDigest messageDigest, byte[] bytes) {
        messageDigest.update(bytes);
        byte[] digest = messageDigest.digest();

        StringBuilder buf = new StringBuilder();
        for (byte b : digest) {
            // Precedence makes this (b >> 4) & 0xf, and the mask drops the sign bits; e.g. byte
            // 0xAB (-85) gives 0xa then 0xb, written as "ab".
            buf.append(Integer.toHexString(b >> 4 & 0xf));
            buf.append(Integer.toHexString(b & 0xf));
        }
        return buf.toString();
    }

}
