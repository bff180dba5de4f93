package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the forums app's servers: the udid is sent DES-encrypted, the way the
 * app's AppNativeHelper.desCbcDecrypt reads it: DES/CBC/PKCS5Padding with key = IV = the 8 ASCII
 * bytes "fRmUdId8", over the UTF-8 text, then standard Base64 (no line breaks).
 */
public final class UdidCipher {
    private static final byte[] KEY = "fRmUdId8".getBytes(StandardCharsets.US_ASCII);

    private UdidCipher() {
    }

    public static String encrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encoded) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
        return cipher;
    }
}
