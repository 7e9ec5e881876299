/*
 * Holds the logged-in identity (uid and sign), a password-free-payment flag, and a refresh
 * listener. It can be built two ways. The four-argument constructor always marks the user logged
 * in. The Builder's defaults are empty strings, logged out, and password-free enabled, and it
 * copies its values when build() runs.
 */
package com.brivazo.mgjpaysdk.data.auth;

public class UserInfo {

    public String uid = "";
    public String sign = "";
    public boolean isLogin;
    public boolean freePasswordEnable = true;

    private OnNeedRefreshListener listener;

    public OnNeedRefreshListener getOnNeedRefreshListener() {
        return listener;
    }

    /**
     * isLogin is forced to true here, unlike the Builder path, where it defaults to false.
     */
    public UserInfo(String uid, String sign, boolean freePassWordEnable, OnNeedRefreshListener listener) {
        this.uid = uid;
        this.sign = sign;
        this.isLogin = true;
        this.freePasswordEnable = freePassWordEnable;
        this.listener = listener;
    }

    public UserInfo(Builder builder) {
        isLogin = builder.isLogin;
        freePasswordEnable = builder.freePasswordEnable;
        sign = builder.sign;
        uid = builder.uid;
        listener = builder.listener;
    }

    /**
     * Replaces uid in place, so every holder of this same object sees the new value.
     */
    public void refreshUid(String uid) {
        this.uid = uid;
    }

    public void refreshSign(String sign) {
        this.sign = sign;
    }

    /**
     * Setters return the builder so calls can be chained. Each call overwrites the previous value.
     */
    public static class Builder{

        private String uid = "";
        private String sign = "";
        private boolean isLogin = false;
        private boolean freePasswordEnable = true;

        private OnNeedRefreshListener listener;

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder sign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder login(boolean isLogin) {
            this.isLogin = isLogin;
            return this;
        }

        public Builder freePassword(boolean freePassword) {
            this.freePasswordEnable = freePassword;
            return this;
        }

        public Builder listener(OnNeedRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public UserInfo build() {
            return new UserInfo(this);
        }
    }

    public interface OnNeedRefreshListener {
        public void refresh();
    }
}
