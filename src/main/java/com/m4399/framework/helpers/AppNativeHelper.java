/*
 * Digest, decryption and patch helpers that report failure through the return value instead of
 * throwing. getFileMd5 and getMd5 hash a file in chunks or a UTF-8 string and format the digest
 * with toHex. desCbcDecrypt Base64-decodes text and decrypts it with the fixed key. applyPatch
 * reads the old apk and the patch fully with readBytes and writes the jbsdiff result to the new
 * path.
 */
package com.m4399.framework.helpers;

import android.util.Base64;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * MD5、udid解密与增量补丁合并
 */
public class AppNativeHelper {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * DESKeySpec takes the first 8 bytes of this as the key, and desCbcDecrypt uses the same bytes
     * as the IV.
     */
    private static final String UDID_DES_KEY = "fRmUdId8";

    /**
     * 文件MD5，小写十六进制；文件不存在或读取失败返回""
     */
    public static String getFileMd5(File file) {
        // A null or missing file returns "" without opening anything.
        if (file == null || !file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so a large apk is hashed without being held in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // MD5 gives 16 bytes, so a successful result is 32 hex characters.
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 字符串(UTF-8)的MD5，小写十六进制
     */
    public static String getMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 服务器下发的udid解密：Base64解码后DES/CBC/PKCS5Padding解密，key与IV相同；失败返回""
     */
    public static String desCbcDecrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            byte[] key = UDID_DES_KEY.getBytes(UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The IV is the key bytes again. Bad Base64 input or wrong padding throws, and the
            // method then returns "".
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key));
            return new String(cipher.doFinal(data), UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 用bsdiff补丁与已安装的apk合并出新apk；成功返回0，失败返回-1（并删除未写完的输出文件）
     */
    public static int applyPatch(String oldApkPath, String patchPath, String newApkPath) {
        OutputStream out = null;
        try {
            // Both inputs are held fully in memory, because Patch.patch works on byte arrays.
            byte[] oldBytes = readBytes(new File(oldApkPath));
            byte[] patchBytes = readBytes(new File(patchPath));
            out = new FileOutputStream(newApkPath);
            Patch.patch(oldBytes, patchBytes, out);
            // Closed here and set to null so the catch block does not close it twice. A close that
            // fails still lands in the catch and returns -1.
            out.close();
            out = null;
            return 0;
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // Runs for every failure, including one before the output was opened, so any file
            // already at newApkPath is removed too.
            new File(newApkPath).delete();
            return -1;
        }
    }

    private static byte[] readBytes(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            // The file length only sizes the buffer; the loop reads to end of stream either way.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns a signed byte such as -1 into 255, printed as "ff", and %02x pads 10
            // to "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
