/*
 * Hashes a string with a MessageDigest whose algorithm name is decoded once at class load, then
 * renders the digest as lowercase hexadecimal.
 */
package com.dorvizo.qixun.utils;

import com.dorvizo.qixun.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static final String ALGORITHM = StringDecoder.decode("HA1t");

    /**
     * The text is encoded with the platform default charset before hashing. Returns null if the
     * algorithm is not available on the device.
     */
    public static String hash(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            digest.update(str.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (byte b : bytes) {
            // Masking with 255 turns the signed byte into 0 to 255. Values under 16 get a leading
            // zero so every byte gives two digits: byte -1 becomes 255, "ff", and byte 10 becomes
            // "0a".
            int value = b & 255;
            if (value < 16) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(value));
        }
        return hex.toString();
    }
}
