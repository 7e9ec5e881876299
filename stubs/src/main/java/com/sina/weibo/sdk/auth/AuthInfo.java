// Stand-in for the Weibo SDK's AuthInfo (not on Maven Central). The app only declares a field of
// this type (knight/widget/ShareView) and calls nothing on it, so it has no members.
package com.sina.weibo.sdk.auth;

public class AuthInfo {
}
