package com.brivazo.webcontainer4android.core.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Reads what the package server signed with its RSA private key (PKCS#1, base64): decrypting with
 * the public key gives the signed text back. The built-in key is the public half of the key the
 * web packages are signed with.
 */
public class RsaUtil {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJI7LDaAPBDHcAEvm5cJ3obLVocEf177aXAP4jvToR/9FzLYbsyKBbc6E68rdXMSAmH3M/VNhbzHklL547fqW7HyK86T56uMe1N4nw0qTZzAvZP3MGAagCUqPLEKl9/sMgwSRhr3PdmYe5KSfsSVyh1G13BRpI5CmrtOYT+DY28QIDAQAB";

	public static String decryptByPublic(String data) throws Exception {
		return decryptByPublic(PUBLIC_KEY, data);
	}

	public static String decryptByPublic(String publicKey, String data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
