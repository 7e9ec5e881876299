/*
 * Encrypts a string with RSA through the shared EncryptUtil instance; no key is passed in.
 */
package com.brivazo.mgjpaysdk.util;

import com.ixronex.utils.EncryptUtil;

public class RSAUtil {

    public static String encrypt(String data) throws Exception {
        return EncryptUtil.instance().encryptRSA(data);
    }

}
