package com.sysazo.knight.Base;

/**
 * Common base of the app's API classes (InitApi, LoginApi, IndexHomeApi); their requests go
 * through BaseApi's static instance.
 */
public class BasicApi {
}
