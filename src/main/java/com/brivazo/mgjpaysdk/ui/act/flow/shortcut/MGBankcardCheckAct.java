/*
 * Confirms the cardholder before password setup: it shows the expected real name, requires a name
 * and an 8-character birthday, and sends both to verifyRealNameAndBirthday. On success it opens
 * MGSettingPasswordAct with PASSWORD as the request code. When that screen returns OK with data,
 * the password is posted on the MGEvent bus in an Intent whose action is the one given to show,
 * and this screen finishes.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.shortcut;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.mgevent.MGEvent;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.ui.act.PaySDKBaseAct;
import com.brivazo.mgjpaysdk.ui.act.pwd.MGSettingPasswordAct;

public class MGBankcardCheckAct extends PaySDKBaseAct {
    public static final int PASSWORD = 1;

    /**
     * Extra key for the password, both in the result from the password screen and in the intent
     * posted on the bus.
     */
    public static final String KEY_REQUEST_PASSWORD = "key_request_password";
    public static final String ENCRYPTED_NAME = "encrypted_name";
    private static final String TAG = "MGBankcardCheckAct";

    /**
     * Replaced by the action extra in initDataFromIntent, so it becomes null when show was given
     * no action.
     */
    private String mReturnAction = "key_verify_ok_default";
    private TextView mNameTv;
    private EditText mNameEt;
    private EditText mBdayEt;

    private String mRealName = "";

    public static void show(Context context, String realName, String action) {

        Intent intent = new Intent(context, MGBankcardCheckAct.class);
        intent.putExtra("action", action);
        intent.putExtra("realName", realName);
        context.startActivity(intent);
    }


    @Override
    protected void initDataFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mReturnAction = intent.getStringExtra("action");
        mRealName = intent.getStringExtra("realName");
    }

    @Override
    protected int getActTitleId() {
        return R.string.cashier_title;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.bankcard_check_act;
    }

    @Override
    protected void setupSubViews() {

        initView();
    }

    private void initView() {
        mNameTv = (TextView) findViewById(R.id.name_hint_tv);
        // Fills the hint format with the real name passed to show.
        mNameTv.setText(String.format(getString(R.string.check_bankcard_name), mRealName));

        mNameEt = (EditText) findViewById(R.id.et_name);
        mBdayEt = (EditText) findViewById(R.id.et_bday_id);

        final Button btn = (Button) findViewById(R.id.btn_next);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
    }

    private void handleClick(final View view) {

        final String inputName = mNameEt.getText().toString().trim();
        final String inputBday = mBdayEt.getText().toString().trim();
        // Both fields are required. The birthday is checked only for length, which must be exactly
        // 8 characters.
        if (TextUtils.isEmpty(inputBday) || TextUtils.isEmpty(inputName)) {
            PinkToast.makeText(this, R.string.check_bankcard_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (inputBday.length() != 8) {
            PinkToast.makeText(this, R.string.check_bankcard_error_bday, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressWhenSubmitted();
        // The button stays disabled during the request and is enabled again in both callbacks, so
        // one verification runs at a time.
        view.setEnabled(false);
        ApiPay.instance(this).verifyRealNameAndBirthday(inputName, inputBday, new UICallback<MGBaseData>() {

            @Override
            public void onSuccess(MGBaseData mgBaseData) {
                // PASSWORD goes to the password screen, and onActivityResult acts only on that
                // request code.
                MGSettingPasswordAct.show(MGBankcardCheckAct.this, PASSWORD);
                hideProgress();
                view.setEnabled(true);
            }

            @Override
            public void onFailure(int i, String s) {
                hideProgress();
                view.setEnabled(true);
            }
        });
    }

    @Override
    protected String buildPageUrl() {
        return "mgj://cardcheck";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK leaves this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == PASSWORD && data != null) {

            String pwd = data.getStringExtra(KEY_REQUEST_PASSWORD);

            // The posted intent takes the action given to show, so only subscribers watching for
            // that action pick up the password.
            Intent intent = new Intent(mReturnAction);
            intent.putExtra(KEY_REQUEST_PASSWORD, pwd);
            MGEvent.getBus().post(intent);
            finish();
        }
    }

}
