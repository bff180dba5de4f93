/*
 * Text helpers for requests: an MD5 hex digest, and DES in ECB mode with PKCS5 padding under one
 * fixed key, turning text into hex ciphertext and back. encrypt and decrypt each build a fresh
 * Cipher through getCipher and share toHex and fromHex for the hex form.
 */
package com.m4399.framework.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * HTTPDNS请求用的加解密：域名与返回结果按DES/ECB加解密(十六进制文本)，签名用MD5
 */
public class CipherHelper {
    private static final String DNSPOD_KEY = "YOUR_DNSPOD_KEY";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * MD5，小写十六进制
     */
    public static String encodeByMD5(String text) {
        // A null text throws inside the try, so it also returns "".
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String text) throws Exception {
        // ECB with padding: a 5-byte text pads to one 8-byte block and gives 16 hex characters,
        // and equal texts always give equal output.
        return toHex(getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
    }

    public static String decrypt(String hexText) throws Exception {
        // trim drops surrounding whitespace. Bad hex or bad padding throws to the caller.
        return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(fromHex(hexText.trim())), UTF_8);
    }

    private static Cipher getCipher(int mode) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(DNSPOD_KEY.getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static byte[] fromHex(String hex) {
        // An odd length drops the last character: "abc" gives one byte, 0xab.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
