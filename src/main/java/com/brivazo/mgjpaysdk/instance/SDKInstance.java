/*
 * Process-wide singleton that routes SDK calls. init writes the SDKParams values into preferences.
 * gotoCashierDesk packs the payment arguments into an Intent, parks the listener and user in other
 * singletons, then opens MGCashierDeskAct. A string-keyed in-memory map lets code share objects by
 * key, and its typed getters fall back to defaults when a value is absent or has the wrong type.
 * CashierDeskParams offers a two-step builder: with() fixes context, user and listener, then
 * CashierCreator fills in the payment fields.
 */
package com.brivazo.mgjpaysdk.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.keeper.SDKDataKeeper;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.SDKParams;
import com.brivazo.mgjpaysdk.ui.act.flow.MGCashierDeskAct;
import com.brivazo.mgjpaysdk.util.PreferenceManager;
import com.brivazo.mgjpaysdk.util.UserManager;
import com.brivazo.mgjpfbasesdk.utils.CheckUtils;

import java.util.HashMap;

/**
 * SDK入口类，这里是SDK对外提供，所有对外接口中 都被调用到的中转类。
 */
public class SDKInstance {

    /**
     * Created lazily by instance() and then reused for every later call.
     */
    private static SDKInstance mInstance;

    /***
     * 网络请求动作时 UI回调
     */
    private SDKParams.AsyncNetTaskUICallback mAsyncNetTaskUICallback;
    private Context mCtx;
    /**
     * Lives only in memory for as long as the singleton does; putObjToKeeper never stores null
     * values.
     */
    private HashMap<String, Object> mDataKeeper = new HashMap<String, Object>();

    private SDKInstance(Context ctx) {
        mCtx = ctx;
    }

    /**
     * A null sdkParams leaves the stored preferences untouched; otherwise each of the three
     * setters is called with whatever the params hold.
     */
    public void init(SDKParams sdkParams) {
        if (null != sdkParams) {
            setServerVersion(sdkParams.getVersion());
            setSource(sdkParams.getSource());
            setCpsSource(sdkParams.getCpsSource());
        }
    }

    /**
     * Later calls return the same object and ignore their argument, so every preference write uses
     * the context from the first call.
     */
    public static SDKInstance instance(Context context) {
        if (null == mInstance) {
            mInstance = new SDKInstance(context);
        }
        return mInstance;
    }

    /**
     * Each payment argument becomes an Intent extra; payType goes in through the Serializable
     * overload, since enums are Serializable.
     */
    public static void gotoCashierDesk(Context context, String payId, int modouUse,
            PayType payType, String pid, OnPayListener onPayListener, UserInfo userInfo ) {
        Intent intent = new Intent(context, MGCashierDeskAct.class);
        intent.putExtra("payId", payId);
        intent.putExtra("modouUse", modouUse);
        intent.putExtra("payType", payType);
        intent.putExtra("pid", pid);
        CheckUtils.checkAssert(onPayListener != null , "listener == null!!!");
        // The listener and user are not Intent extras; they go into shared singletons before
        // startActivity so they are already set when MGCashierDeskAct starts.
        SDKDataKeeper.ins().deskOnPayListener = onPayListener;
        UserManager.instance().init(userInfo);
        context.startActivity(intent);
    }

    /**
     * Same steps as the argument version, but with no listener assert here; checking happens
     * earlier in CashierDeskParams.Builder.with.
     */
    public static void gotoCashierDesk(CashierDeskParams cashierDeskParams) {
        Intent intent = new Intent(cashierDeskParams.ctx, MGCashierDeskAct.class);
        intent.putExtra("payId", cashierDeskParams.payId);
        intent.putExtra("modouUse", cashierDeskParams.modouUse);
        intent.putExtra("payType", cashierDeskParams.payType);
        intent.putExtra("pid", cashierDeskParams.pid);
        SDKDataKeeper.ins().deskOnPayListener = cashierDeskParams.listener;
        UserManager.instance().init(cashierDeskParams.userInfo);
        cashierDeskParams.ctx.startActivity(intent);
    }

    public SDKParams.AsyncNetTaskUICallback getNetTaskUICallback() {
        // When no callback has been set, returns a fresh no-op instance, so callers can invoke
        // beforeTask and afterTask without a null check.
        return mAsyncNetTaskUICallback == null ? new SDKParams.AsyncNetTaskUICallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask() {

            }
        } : mAsyncNetTaskUICallback;
    }

    /**
     * Passing null brings back the no-op fallback of getNetTaskUICallback.
     */
    public void setNetTaskUICallback(SDKParams.AsyncNetTaskUICallback netTaskUICallback) {
        this.mAsyncNetTaskUICallback = netTaskUICallback;
    }

    /**
     * Stores the offset under its own key; unlike the version and source setters it is public and
     * is not called from init.
     */
    public void setServerTimeDiff(long diff) {
        PreferenceManager.setLong(mCtx, "key_server_time", diff);
    }

    private void setServerVersion(int version) {
        PreferenceManager.setInt(mCtx, "key_ver_code", version);
    }

    private void setSource(final String source) {
        PreferenceManager.setString(mCtx, "key_source", source);
    }

    private void setCpsSource(String cpsSource) {
        PreferenceManager.setString(mCtx, "cps_channle_key", cpsSource);
    }

    /**
     * Immutable bundle consumed by gotoCashierDesk, filled from a CashierCreator and the Builder
     * it holds.
     */
    public static class CashierDeskParams {
        private Context ctx;
        private UserInfo userInfo;
        private OnPayListener listener;
        private int modouUse;
        private String payId;
        private PayType payType;
        private String pid;

        /**
         * Context, user and listener come from the outer Builder set up in with(); the payment
         * fields come from the creator.
         */
        private CashierDeskParams(Builder.CashierCreator cashierCreator) {
            this.ctx    = cashierCreator.builder.ctx;
            this.userInfo = cashierCreator.builder.userInfo;
            this.listener = cashierCreator.builder.listener;
            this.modouUse   = cashierCreator.modouUse;
            this.payId      = cashierCreator.payId;
            this.payType    = cashierCreator.payType;
            this.pid        = cashierCreator.pid;
        }

        public static class Builder {
            private Context ctx;
            private UserInfo userInfo;
            private OnPayListener listener;

            private Builder() {
            }

            /**
             * Each check reports through CheckUtils.throwExceptionIfDebug; if that call returns,
             * the values are stored anyway and a CashierCreator is still returned.
             */
            public CashierCreator with(Context context, UserInfo userInfo, OnPayListener onPayListener) {
                if (null == context) {
                    CheckUtils.throwExceptionIfDebug(new IllegalArgumentException("Context must not be null"));
                }
                // Calling startActivity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK,
                // which gotoCashierDesk does not set; a null context also fails this test.
                if (!(context instanceof Activity)) {
                    CheckUtils.throwExceptionIfDebug(new IllegalArgumentException("Context must be Activity"));
                }
                if (null == userInfo) {
                    CheckUtils.throwExceptionIfDebug(new IllegalArgumentException("userInfo must not be null"));
                }
                if (null == onPayListener) {
                    CheckUtils.throwExceptionIfDebug(new IllegalArgumentException("listener must not be null"));
                }

                this.ctx         = context;
                this.listener    = onPayListener;
                this.userInfo    = userInfo;

                // The creator keeps a reference to this builder and reads its context, user and
                // listener only when build() runs.
                return new CashierCreator(this);
            }

            public static class CashierCreator {
                private Builder builder;
                private int modouUse;
                private String payId;
                private PayType payType = PayType.Other;
                private String pid;

                /**
                 * Defaults are payType Other and modouUse 0 unless overridden; payId and pid stay
                 * null if never set.
                 */
                private CashierCreator(Builder builder) {
                    this.builder = builder;
                    this.payType = PayType.Other;
                    this.modouUse = 0;
                }

                public CashierCreator modou(int modou) {
                    this.modouUse = modou;
                    return this;
                }

                public CashierCreator payId(String payId) {
                    this.payId = payId;
                    return this;
                }

                public CashierCreator payType(PayType payType) {
                    this.payType = payType;
                    return this;
                }

                public CashierCreator pid(String pid) {
                    this.pid = pid;
                    return this;
                }

                public CashierDeskParams build() {
                    return new CashierDeskParams(this);
                }
            }
        }
    }

    /**
     * A null object is dropped, so the key keeps any earlier value or stays absent; a duplicate
     * key overwrites the old value.
     */
    public void putObjToKeeper(final String key, final Object obj) {
        if (null == obj) {
            return;
        }
        mDataKeeper.put(key, obj);
    }

    public Object getObjFromKeeper(final String key) {
        return mDataKeeper.get(key);
    }

    /**
     * A null or empty key returns null without touching the map; otherwise the method returns the
     * removed value, or null if the key was absent.
     */
    public Object removeObjFromKeeper(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object object = mDataKeeper.remove(key);
        return object;
    }

    public long getLongFromKeeper(String key) {
        // Uses -1 as the default when the key is missing or its value is not a Long.
        return getLongFromKeeper(key, -1);
    }

    public long getLongFromKeeper(String key, long defaultValue) {
        try {
            Object object = getObjFromKeeper(key);
            // A non-Long value throws ClassCastException, which is caught, so the default
            // survives. For example, a stored Integer 5 gives -1 from the one-argument overload.
            defaultValue = (null != object) ? (Long) object : defaultValue;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public String getStringFromKeeper(String key) {
        try {
            Object object = getObjFromKeeper(key);
            // Missing keys and non-String values both give an empty string, the latter through the
            // caught ClassCastException.
            return (null == object) ? "" : (String) object;
        } catch (Exception e) {
        }
        return "";
    }
}
