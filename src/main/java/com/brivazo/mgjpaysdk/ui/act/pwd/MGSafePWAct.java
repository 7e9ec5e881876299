/*
 * Password-entry screen built on MGPasswordBaseAct that delivers the six entered digits to whoever
 * started it, tagged with a caller-supplied action string. show launches it with a flag that says
 * whether to verify the password and with the action. onCreate reads both from the extras and
 * installs one of two completion listeners through update. The checking listener sends the
 * password and the stored pay id to ApiPay and posts the password only after success; the other
 * returns it at once.
 */
package com.brivazo.mgjpaysdk.ui.act.pwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixronex.mgevent.MGEvent;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;

/**
 * 密码检测 & 验证 界面
 */
public class MGSafePWAct extends MGPasswordBaseAct {

    /**
     * 是否比较正确性
     */
    public static final String KEY_NEED_CHECK_PASSWORD = "key_need_check_password_correct";

    /**
     * target action
     */
    private String mAction = "";

    /**
     * Defaults to verifying the password against the server.
     */
    public static void show(Context ctx, String action){
        show(ctx, true, action);
    }

    public static void show(Context ctx, boolean needCheckCorrect, String action){
        Intent intent = new Intent(ctx, MGSafePWAct.class);
        intent.putExtra(KEY_NEED_CHECK_PASSWORD, needCheckCorrect);
        intent.putExtra("key_input_password_type", action);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults hold only when the intent has no extras: verification on and mAction left
        // empty. If extras exist but lack the flag, getBoolean returns false and verification is
        // off.
        boolean checkPassword = true;
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            checkPassword = bundle.getBoolean(KEY_NEED_CHECK_PASSWORD);
            mAction = bundle.getString("key_input_password_type");
        }

        // enter password
        enterPassword(checkPassword);
    }

    /**
     * enter password
     */
    private void enterPassword(boolean checkPassword) {
        update(getResources().getString(R.string.pay_enter_password),
                null,
                getResources().getString(R.string.confirm),
                checkPassword ? mCheckListener : mNotCheckListener);
    }

    /**
     * 不检测密码正确性
     */
    private View.OnClickListener mNotCheckListener = new View.OnClickListener() {
        // This returns the raw password through setResult and the event bus without any server check.
        @Override
        public void onClick(View v) {
            String password = getPassword();
            // The intent's action is mAction, so the result carries the caller-supplied action
            // string to setResult and to bus subscribers.
            Intent intent = new Intent(mAction);
            intent.putExtra("key_request_password", password);
            setResult(Activity.RESULT_OK, intent);
            MGEvent.getBus().post(intent);
            finish();
        }
    };

    /***
     *  校验密码正确性
     */
    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The password is stored in the PayDataKeeper singleton, and the request reads both it
            // and payId from there.
            PayDataKeeper.ins().password = MGSafePWAct.this.getPassword();
            showProgress();
            ApiPay.instance(MGSafePWAct.this).checkPasswordCorrect(PayDataKeeper.ins().password, PayDataKeeper.ins().payId, new UICallback<MGBaseData>() {
                @Override
                public void onSuccess(MGBaseData data) {
                    hideProgress();
                    
                    Intent intent = new Intent(mAction);
                    intent.putExtra("key_request_password", getPassword());
                    MGEvent.getBus().post(intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // enterPassword clears the digits and keeps the checking listener;
                    // showErrorView then hides the keypad and blocks input until the retry button
                    // calls showInputView.
                    hideProgress();
                    shake();
                    enterPassword(true);
                    showErrorView(msg);
                }
            });
        }
    };


}
