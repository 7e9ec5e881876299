/*
 * First identity-verification screen, with fields for a name, an ID number and a bank card number.
 * The title bar's left button closes the screen. The right button calls toVerify1, which reads the
 * trimmed field values and then opens the bank card info screen through KN2Act.
 */
package com.sysazo.knight.login.act;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.sysazo.knight.utils.KN2Act;
import com.cyvolia.knsdk.activity.KNBaseAct;

public class CertificateAct1 extends KNBaseAct {
    private EditText mNameEt, mIDNoEt, mBankCardEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_step1);
        initView();
    }

    private void initView() {
        // The base-class title fields are assigned first, because the title setters and click
        // listeners below use them.
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.btn_right);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);

        mNameEt = (EditText) findViewById(R.id.name_et);
        mIDNoEt = (EditText) findViewById(R.id.identity_no_et);
        mBankCardEt = (EditText) findViewById(R.id.bankcard_et);

        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        setRightBtnTitle(getResources().getString(R.string.next_step));
        setKNTitle(getResources().getString(R.string.verify_id_title1));
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVerify1();
            }
        });
    }

    private void toVerify1() {
        Editable nameEd = mNameEt.getText();
        // A null Editable becomes an empty string, and surrounding whitespace is trimmed, e.g. "
        // Li  " becomes "Li".
        String realname = nameEd != null ? nameEd.toString().trim() : "";

        Editable idEd = mIDNoEt.getText();
        String certno = idEd != null ? idEd.toString().trim() : "";

        Editable bankcardEd = mBankCardEt.getText();
        String bankcard = bankcardEd != null ? bankcardEd.toString().trim() : "";

        boolean success = true;
        // success is set to true just above, so this branch is taken on every call.
        if (success) {
            KN2Act.toBandCardInfoAct(this);

        }

    }
}
