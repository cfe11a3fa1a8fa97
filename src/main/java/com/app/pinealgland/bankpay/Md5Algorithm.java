/*
 * Signs text with MD5 by appending "&key=" and the key to the content, hashing the UTF-8 bytes and
 * writing each byte as two lower-case hex digits. A single instance is created lazily; getInstance
 * is synchronized, so threads share that one instance.
 */
package com.app.pinealgland.bankpay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名: lower-case hex MD5 of "content&key=key".
 */
public class Md5Algorithm {

    private static Md5Algorithm instance;

    private Md5Algorithm() {
    }

    public static synchronized Md5Algorithm getInstance() {
        if (instance == null) {
            instance = new Md5Algorithm();
        }
        return instance;
    }

    public String sign(String content, String key) {
        return md5(content + "&key=" + key);
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes, as lower-case hex.
     */
    public String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff maps a negative byte into 0..255, so -1 prints "ff", and %02x pads 10
                // to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are wrapped as unchecked ones; Java platforms must support
            // MD5 and UTF-8, so neither is expected.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
