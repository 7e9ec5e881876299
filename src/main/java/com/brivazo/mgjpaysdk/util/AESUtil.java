/*
 * Encrypts a string with AES under the given key by delegating to the shared EncryptUtil instance.
 */
package com.brivazo.mgjpaysdk.util;

import com.ixronex.utils.EncryptUtil;

/**
 * AES加密
 *
 */

public class AESUtil {

    public static String encrypt(String sSrc, String sKey) throws Exception {
        return EncryptUtil.instance().encryptAes(sSrc, sKey);
    }

}
