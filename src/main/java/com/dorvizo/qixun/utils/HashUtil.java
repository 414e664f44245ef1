package com.dorvizo.qixun.utils;

import com.dorvizo.qixun.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static final String ALGORITHM = StringDecoder.decode("HA1t");

    public static String hash(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance(ALGORITHM);
            instance.update(str.getBytes());
            return toHex(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] bArr) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bArr) {
            int i = b & 255;
            if (i < 16) {
                stringBuffer.append('0');
            }
            stringBuffer.append(Integer.toHexString(i));
        }
        return stringBuffer.toString();
    }
}
