/*
 * Second verification screen, with text views for bank card and identity details, inputs for the
 * phone number and CVV, and two spinners. setupViews builds the title bar, looks up the views, and
 * sends both the right button and the phone field's Done key to performNext. show() opens this
 * screen from a given Context.
 */
package com.sysazo.knight.login.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.cyvolia.knsdk.activity.KNBaseAct;

public class CertificateAct2 extends KNBaseAct {
    private View mContentView;

    private TextView mBankNameTv, mCardNumTv, mNameTv, mCertNoTv;

    private EditText mPhoneEt, mVerifyCodeEt, mCvvEt;

    private Spinner mSpinner0, mSpinner1;

    private ViewGroup mVG1;

    private Button mGetCodeBtn;

    /**
     * Builds an explicit intent for this activity and starts it from ctx.
     */
    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, CertificateAct2.class);
        if (ctx != null) {
            ctx.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_step2);
        // setupViews must run first, because it assigns every view field and attaches the
        // listeners.
        setupViews();
        initView();
        showKeyboard();
    }

    /**
     * Assigns the base-class title fields, including mRightBtn, which setupViews uses right after
     * this call returns.
     */
    private void initTitle() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setKNTitle(getResources().getString(R.string.verify_id_title2));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        setRightBtnTitle(getResources().getString(R.string.next_step));
    }

    private void setupViews() {
        initTitle();

        mBankNameTv = (TextView) findViewById(R.id.bank_card_name_tv);
        mCardNumTv = (TextView) findViewById(R.id.bank_card_number_tv);
        mNameTv = (TextView) findViewById(R.id.uname_tv);
        mCertNoTv = (TextView) findViewById(R.id.certno_tv);

        mPhoneEt = (EditText) findViewById(R.id.bind_phone_et);
        mCvvEt = (EditText) findViewById(R.id.back_three_et);

        mSpinner0 = (Spinner) findViewById(R.id.spinner_0);
        mSpinner1 = (Spinner) findViewById(R.id.spinner_1);

        mVG1 = (ViewGroup) findViewById(R.id.layout_1);

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performNext();
            }
        });
        mPhoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the phone field triggers the same step as the title bar's right
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performNext();
                }
                // Returns true for every editor action, so the keyboard's default handling is
                // consumed even for actions other than Done.
                return true;
            }
        });
    }

    private void initView() {
    }

    private void performNext() {

    }

    private void initMonthSpinner() {

    }
}
