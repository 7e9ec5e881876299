/*
 * Two-step screen for setting a new payment password on top of MGPasswordBaseAct; show starts it
 * for a result. The first six-digit entry is cached in mInnerPassword and the screen switches to a
 * confirmation prompt. A mismatching second entry shakes the mask row and clears it for another
 * confirmation. Matching entries go to ApiPay.addPassword; on success the activity shows a toast
 * and returns RESULT_OK with the password, and on failure it starts over from the first step.
 */
package com.brivazo.mgjpaysdk.ui.act.pwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;

public class MGSettingPasswordAct extends MGPasswordBaseAct {
    /**
     * 第一次输入密码缓存
     */
    private String mInnerPassword;

    /**
     * 入口
     *
     * @param act the context of invoker
     */
    public static void show(Activity act, int requestCode) {
        Intent intent = new Intent(act, MGSettingPasswordAct.class);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //首次尝试
        firstTry();
    }

    /**
     * 首次尝试
     */
    private void firstTry() {
        // Each step replaces the completion listener through update, so the same keypad drives
        // both entries.
        update(getResources().getString(R.string.set_pay_password_title),
                getResources().getString(R.string.pay_password_safety_tip),
                getResources().getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs when the sixth digit is entered, so mInnerPassword is always set
                        // before the second step's listener can run.
                        mInnerPassword = getPassword();
                        secondTry();
                    }
                });
    }

    /**
     * 再次尝试
     */
    private void secondTry() {
        update(getResources().getString(R.string.pay_password_set_again),
                "",
                getResources().getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = getPassword();
                        if (!mInnerPassword.equals(password)) {
                            shake();
                            // Passing null as the listener keeps this confirmation listener, so
                            // the user repeats only the second entry; update also clears the
                            // mismatched digits.
                            update(getResources().getString(R.string.pay_password_set_again),
                                    getResources().getString(R.string.pay_password_not_same),
                                    null);
                        } else {
                            showProgress();
                            /**
                             * add password
                             */
                            ApiPay.instance(MGSettingPasswordAct.this).addPassword(mInnerPassword, password, new UICallback<MGBaseData>() {
                                @Override
                                public void onSuccess(MGBaseData data) {
                                    hideProgress();
                                    PinkToast.makeText(MGSettingPasswordAct.this, getResources().getString(R.string.set_password_success), Toast.LENGTH_LONG).show();

                                    // return result
                                    Intent intent = new Intent();
                                    // mPassword still holds the confirmed digits here, because
                                    // nothing clears them between the entry and this callback.
                                    intent.putExtra("key_request_password", getPassword());
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    hideProgress();
                                    shake();
                                    // Restarts at the first prompt; mInnerPassword is overwritten
                                    // when the next six digits are entered.
                                    firstTry();
                                }
                            });

                        }
                    }
                });

    }
}
