/*
 * Holds one HTTP endpoint constant used for token conversion.
 */
package com.brivazo.im.config;

public class UrlConstant {
    public static final String CONVERT_TOKEN_HOST = "http://www.portal.example/app/im/v1/auth/iauth";
}
