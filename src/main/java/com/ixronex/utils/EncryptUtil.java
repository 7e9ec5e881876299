package com.ixronex.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers for values sent to the servers. AES is AES/ECB/PKCS5Padding and RSA is
 * RSA/ECB/PKCS1Padding with the payment server's public key; both results are Base64 (no wrap).
 */
public final class EncryptUtil {
    /**
     * The payment server's RSA public key (X.509, Base64). Its private half is the payment
     * stand-in's, in stubs/server/pay_rsa_private.pem.
     */
    static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCswEUNgOPkyzaPwIDfkqX9lMU2v6KA4UJBf6VMG4efuQCAfZzUfo1P9+MydZjDXfZo4n54VvKaRTsN2hatGphQb9w4lV+pgnSWDJ4JYnuVOqzMUAbFbUHXBLtzoM4OhJBtgq+Jxz1vxhytNEyDu3BB5MwOk65pZUDm7Uv5LOg5eQIDAQAB";

    private static final EncryptUtil sInstance = new EncryptUtil();

    private EncryptUtil() {
    }

    public static EncryptUtil instance() {
        return sInstance;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public String strToMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String encryptAes(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String encryptRSA(String data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
