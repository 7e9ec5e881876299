/*
 * Signs a user in with a phone number and a verification code that this page asks the server to
 * send. onCreate reads the caller's request code, and initView wires the buttons and prefills the
 * last phone number that logged in successfully. getVerifyCode checks the number, starts the
 * countdown on the get-code button and calls LoginApi. login adds the device location and calls
 * LoginApi.login; a reply either completes the login through KNUserManager or opens a returned
 * jump URI. onEvent, an Otto subscriber, closes the page on login or register success events, and
 * first opens the main screen when the caller asked for that.
 */
package com.sysazo.knight.login.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.login.VerifyCodeData;
import com.sysazo.knight.login.api.LoginApi;
import com.sysazo.knight.login.data.LoginData;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;
import com.sysazo.knight.widget.TimerTextView;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.squareup.otto.Subscribe;

/**
 * 登录页面
 */
public class LoginAct extends KNBaseAct {
    /**
     * Preference key under which the last successfully logged-in number is saved, and read back to
     * prefill the phone field.
     */
    public final static String LOGIN_PHONE = "login_phone";

    /**
     * Request code meaning "go to the main screen after success". A page opened with it gets no
     * back button, and on a success event it opens the main screen before closing.
     */
    public final static int LOGIN_SUCCESS_TO_MAIN = 1000;
    public final static String LOGIN_REQ_CODE = "request_code";
    /**
     * Stays -1 when the caller passed no code. The login callbacks use -1 to mean "nothing to
     * forward".
     */
    private int mRequestCode;
    private EditText et_phone_number, et_verify_code;
    private TextView mGetVerifyBtn;
    private TimerTextView timerView;
    private static final int LOGIN_QQ = 1;
    private static final int LOGIN_WECHAT = 0;
    private static final int LOGIN_SINA = 2;
    private View mProblemBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getIntent() != null) {
            // The -1 default is the sentinel that the success branch and the jump branch of login
            // test for.
            mRequestCode = getIntent().getIntExtra(LOGIN_REQ_CODE, -1);
        }
        initView();
        pageEvent();
    }

    private void initView() {
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.btn_right);

        setKNTitle(getResources().getString(R.string.login));
        // Only callers other than LOGIN_SUCCESS_TO_MAIN get a back button that closes the page.
        if (mRequestCode != LOGIN_SUCCESS_TO_MAIN) {
            setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
            mLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mGetVerifyBtn = (TextView) findViewById(R.id.btn_get_verify);
        // The timer wraps the get-code button. getVerifyCode starts it before the request; it is
        // finished when the request fails and when the page finishes.
        timerView = new TimerTextView(mGetVerifyBtn, 60);

        mProblemBtn = findViewById(R.id.problem_btn);
        mProblemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginProblemPage();
            }
        });


        String defaultPhone = MGPreferenceManager.instance().getString(LOGIN_PHONE);
        if (!TextUtils.isEmpty(defaultPhone)) {
            et_phone_number.setText(defaultPhone);
        }

        mGetVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
    }

    /**
     * Exits without a message if either field is empty. The location fields fall back to empty
     * strings when no location is known.
     */
    public void login(View view) {
        hideKeyboard();
        String number = "";
        if (et_phone_number.getText() != null) {
            number = et_phone_number.getText().toString();
        }
        String verifyCode = "";
        if (et_verify_code.getText() != null) {
            verifyCode = et_verify_code.getText().toString();
        }

        if (TextUtils.isEmpty(number))
            return;
        if (TextUtils.isEmpty(verifyCode))
            return;

        final String finalNumber = number;
        String latitude = "";
        String longitude = "";
        String city = "";
        LBSManager lbsManager = KNApp.lbsManager;
        Location location = lbsManager != null ? lbsManager.currentLocation : null;
        // Latitude and longitude are turned into strings by concatenation. City stays empty when
        // the location has none.
        if (lbsManager != null && location != null) {
            latitude = location.latitude + "";
            longitude = location.longitude + "";
            if (location.city != null)
                city = location.city;
        }

        LoginApi.login(latitude, longitude, city, number, verifyCode, new UICallback<LoginData>() {
            @Override
            public void onSuccess(LoginData loginData) {
                if (loginData != null) {
                    // An empty jump means the login is complete here. A non-empty jump sends the
                    // user on to another page, and this page stays open.
                    if (TextUtils.isEmpty(loginData.getResult().getJump())) {
                        PinkToast.makeText(LoginAct.this, R.string.login_success_tip, Toast.LENGTH_SHORT).show();
                        // The caller's request code is stored on the user manager before
                        // loginComplete is called.
                        if (mRequestCode != -1) {
                            KNUserManager.getInstance(LoginAct.this).setmRequestCode(mRequestCode);
                        }
                        KNUserManager.getInstance(LoginAct.this).loginComplete(loginData);
                        // The number is saved only after success, so a failed attempt never
                        // replaces the prefilled number.
                        MGPreferenceManager.instance().setString(LOGIN_PHONE, finalNumber);

                        LoginAct.this.finish();
                    } else {
                        String jumpUrl = loginData.getResult().getJump();
                        if (mRequestCode != -1) {
                            // The request code travels as a request_code query parameter, which
                            // RegisterAct parses back out of its data Uri. For example, a code of
                            // 1000 appends "&request_code=1000".
                            jumpUrl += ("&request_code=" + mRequestCode);
                        }
                        KN2Uri.toUriAct(LoginAct.this, jumpUrl);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 获取验证码
     */
    public void getVerifyCode() {
        String phone = "";
        Editable phe = et_phone_number.getText();
        if (phe != null) {
            phone = phe.toString().trim();
        }

        if (TextUtils.isEmpty(phone)) {
            PinkToast.makeText(this, R.string.phone_empty_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // The length is checked after trim, which removes only leading and trailing spaces.
        // "12345678901" passes, while "123 4567 8901" is 13 characters long and is rejected. No
        // digit check is made.
        if (phone.length() != 11) {
            PinkToast.makeText(this, R.string.valid_phone_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (timerView != null)
            timerView.start();
        LoginApi.getVerifyCode(phone, "86", new UICallback<VerifyCodeData>() {
            @Override
            public void onSuccess(VerifyCodeData verifyCodeData) {
                PinkToast.makeText(LoginAct.this, R.string.verify_code_success_tip, Toast.LENGTH_SHORT).show();
                if (et_verify_code != null) {
                    et_verify_code.requestFocus();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Finishing the timer on failure resets the get-code button instead of letting the
                // countdown run on.
                timerView.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The countdown is stopped whichever path closes the page: back button, successful login or a
     * bus event.
     */
    @Override
    public void finish() {
        super.finish();
        if (timerView != null)
            timerView.finish();
    }

    /**
     * Returning true marks the page as needing events from the base activity. onEvent below is the
     * bus handler those events reach.
     */
    @Override
    protected boolean needMGEvent() {
        return true;
    }

    /**
     * Intents posted on the Otto bus arrive here. Only the "login_success" and "register_success"
     * actions are acted on.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();

        // In the to-main case the main screen is opened before finishing. The checks below then
        // also call finish for the same actions.
        if (mRequestCode == LOGIN_SUCCESS_TO_MAIN) {
            if (action.equals("login_success") || action.equals("register_success")) {
                KN2Act.toMainAct(LoginAct.this);
                finish();
            }
        }

        if (action.equals("register_success")) {
            finish();
        } else if (action.equals("login_success")) {
            finish();
        }
    }

    private void thirdLogin(int loginType) {
        switch (loginType) {
            case LOGIN_QQ:
                loginQQ();
                break;
            case LOGIN_WECHAT:
                loginWechat();
                break;
            case LOGIN_SINA:
                loginSina();
                break;
        }

    }

    private void loginQQ() {

    }

    private void loginWechat() {

    }

    private void loginSina() {


    }

    /**
     * The help page is opened through KN2Uri with a fixed web address, the same router used for
     * jump URIs.
     */
    private void gotoLoginProblemPage() {
        KN2Uri.toUriAct(this, "http://www.login-help.example/webapp/sysloginproblem");
    }
}
