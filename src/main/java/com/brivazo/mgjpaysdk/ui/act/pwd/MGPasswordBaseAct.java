/*
 * Builds a six-digit payment PIN pad Activity meant to be subclassed: onCreate applies the theme,
 * lays out the screen, overlays a full-screen progress layer and wires a keypad whose ten digit
 * labels are shuffled on each creation. Digit and delete taps edit the mPassword list and refresh
 * six mask images. When the sixth digit arrives, the listener most recently given to update is
 * called, and subclasses read the digits through getPassword. Subclasses drive the screen with
 * update, shake, showErrorView, showInputView and the progress methods, while isPwdInputEnable
 * blocks keypad input whenever the error panel is shown.
 */
package com.brivazo.mgjpaysdk.ui.act.pwd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.mgjpaysdk.R;
import com.bellano.view.MGDialog;
import com.brivazo.mgjpaysdk.ui.widget.MGProgressbar;
import com.brivazo.mgjpaysdk.util.Utils;

import java.util.ArrayList;
import java.util.Random;

public class MGPasswordBaseAct extends Activity {
    View mViewBG;
    TextView mTvTitle;
    TextView mTvDes;
    Button mBtnCancel;
    LinearLayout mLayoutPassword;

    ImageView mP0, mP1, mP2, mP3, mP4, mP5;
    Button mBtn0, mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9, mBtnDel;

    View mLayoutInput;
    View mLayoutErrorMessage;
    TextView mTvMessage;
    Button mBtnRetry, mBtnFindPwd;

    MGDialog mMGDialog;
    MGProgressbar mProgressbar;

    /**
     * Index i always holds button b_i, while its label and tag come from the shuffled digit table,
     * so a key's position and its digit differ.
     */
    ArrayList<Button> mButtonList = new ArrayList<>();
    ArrayList<ImageView> mPasswordMaskList = new ArrayList<>();
    /**
     * Digits entered so far, in entry order, at most six; each value is the tag of the pressed
     * button, not its position in mButtonList.
     */
    ArrayList<Integer> mPassword = new ArrayList<>();
    /**
     * Callback run when the sixth digit is entered; it is set only through update and is kept when
     * update receives null.
     */
    View.OnClickListener mInvokeListener;

    //是否允许输入密码
    boolean isPwdInputEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the layout is inflated, so the views and the progressbar_bg
        // lookup below resolve against it.
        setTheme(R.style.MGPasswordActTheme);
        setContentView(R.layout.paysdk_activity_pw_input);
        // initProgressBar must follow setContentView, because addContentView layers the progress
        // view over the content already set.
        initProgressBar();
        initView();
    }

    private void initProgressBar(){
        View view = LayoutInflater.from(this).inflate(R.layout.mg_progress_ly, null);
        mProgressbar = (MGProgressbar) view.findViewById(R.id.mg_progress_bar);
        TypedValue typedValue = new TypedValue();
        // Uses the drawable behind the theme's progressbar_bg attribute when the theme defines it,
        // else the bundled loading drawable.
        boolean isAttrFound = getTheme().resolveAttribute(R.attr.progressbar_bg, typedValue, true);
        if(isAttrFound) {
            mProgressbar.setIndeterminateDrawable(getResources().getDrawable(typedValue.resourceId));
        }else {
            mProgressbar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.paysdk_mg_loading));
        }
        // MATCH_PARENT on both axes makes the progress layer cover the whole window above the PIN
        // layout.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initView() {
        mViewBG = findViewById(R.id.view_backgroud);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDes = (TextView) findViewById(R.id.tv_des);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mLayoutPassword = (LinearLayout) findViewById(R.id.layout_password);

        mP0 = (ImageView) findViewById(R.id.p0);
        mP1 = (ImageView) findViewById(R.id.p1);
        mP2 = (ImageView) findViewById(R.id.p2);
        mP3 = (ImageView) findViewById(R.id.p3);
        mP4 = (ImageView) findViewById(R.id.p4);
        mP5 = (ImageView) findViewById(R.id.p5);

        mBtn0 = (Button) findViewById(R.id.b0);
        mBtn1 = (Button) findViewById(R.id.b1);
        mBtn2 = (Button) findViewById(R.id.b2);
        mBtn3 = (Button) findViewById(R.id.b3);

        mBtn4 = (Button) findViewById(R.id.b4);
        mBtn5 = (Button) findViewById(R.id.b5);
        mBtn6 = (Button) findViewById(R.id.b6);

        mBtn7 = (Button) findViewById(R.id.b7);
        mBtn8 = (Button) findViewById(R.id.b8);
        mBtn9 = (Button) findViewById(R.id.b9);

        mBtnDel = (Button) findViewById(R.id.b_del);

        mBtnDel.setOnClickListener(mDelListener);

        mLayoutInput = findViewById(R.id.layout_0);
        mLayoutErrorMessage = findViewById(R.id.layout_1);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mBtnRetry = (Button) findViewById(R.id.btn_retry);
        mBtnFindPwd = (Button) findViewById(R.id.btn_find_pwd);

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputView();
            }
        });

        mBtnFindPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFindBackPayPasswordAct();
            }
        });

        mButtonList = new ArrayList<>();
        mButtonList.add(mBtn0);
        mButtonList.add(mBtn1);
        mButtonList.add(mBtn2);
        mButtonList.add(mBtn3);
        mButtonList.add(mBtn4);
        mButtonList.add(mBtn5);
        mButtonList.add(mBtn6);
        mButtonList.add(mBtn7);
        mButtonList.add(mBtn8);
        mButtonList.add(mBtn9);

        mPasswordMaskList = new ArrayList<>();
        mPasswordMaskList.add(mP0);
        mPasswordMaskList.add(mP1);
        mPasswordMaskList.add(mP2);
        mPasswordMaskList.add(mP3);
        mPasswordMaskList.add(mP4);
        mPasswordMaskList.add(mP5);

        // Shuffles digits 0 to 9 by swapping each slot i with a random slot, e.g. i=0 and next=7
        // moves 7 into slot 0 and 0 into slot 7; swaps keep a permutation, so each digit lands on
        // exactly one key.
        int[] randoms = new int[10];
        int i = 0;
        for (; i < 10; i++) {
            randoms[i] = i;
        }
        Random r = new Random();
        for (i = 0; i < 10; i++) {
            int next = r.nextInt(10);
            int tmp = randoms[i];

            randoms[i] = randoms[next];
            randoms[next] = tmp;
        }

        //初始化数字键盘
        for (i = 0; i < 10; i++) {
            Button btn = mButtonList.get(i);

            btn.setTextSize(18f);
            btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            btn.setTextColor(Color.parseColor("#FF000000"));
            // The tag carries the shown digit, which mListener reads back, so the value entered
            // matches the label rather than the button id.
            int index = randoms[i];
            btn.setTag(index);

            btn.setText(index + "");
            btn.setOnClickListener(mListener);
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the background area outside the panel closes the activity, just like Cancel.
        mViewBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Marks the first mPassword.size() masks pressed and the rest unpressed; with three digits
     * entered, p0 to p2 are pressed and p3 to p5 are not.
     */
    private void doPasswordChanged() {

        for (int i = 0; i < mPasswordMaskList.size(); i++) {
            if (i < mPassword.size()) {
                mPasswordMaskList.get(i).setPressed(true);
            } else {
                mPasswordMaskList.get(i).setPressed(false);
            }
        }

    }

    public View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Digit taps are ignored while the error panel is shown, because isPwdInputEnable is
            // then false.
            if (isPwdInputEnable) {
                Integer index = (Integer) v.getTag();
                if (mPassword.size() < 6) {
                    mPassword.add(index);
                    doPasswordChanged();
                }

                // This check sits outside the size-below-six branch, so once six digits are stored
                // any further digit press calls mInvokeListener again without changing the entry.
                if(mPassword.size()==6){
                    if(mInvokeListener!=null){
                        mInvokeListener.onClick(v);
                    }
                }
            }
        }
    };

    public View.OnClickListener mDelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPwdInputEnable) {
                // Removes only the last digit; on an empty entry the tap does nothing.
                if (mPassword.size() > 0) {
                    mPassword.remove(mPassword.size() - 1);
                    doPasswordChanged();
                }
            }
        }
    };


    /**
     * Joins the digits in entry order, e.g. [4, 0, 7, 1, 1, 9] gives "407119".
     */
    protected String getPassword() {
        StringBuffer sb = new StringBuffer();
        for (Integer item : mPassword) {
            sb.append(item.intValue());
        }
        return sb.toString();
    }

    /**
     * Overload that keeps the current completion listener.
     */
    protected void update(String title, String des, String btnText) {
        update(title, des, btnText, null);
    }

    /**
     * A null or empty title or description hides that TextView instead of showing blank text. A
     * null listener keeps the one set earlier, so a caller can change the texts without replacing
     * the completion handler. Every call clears the entered digits and resets the masks, so update
     * also serves as the reset after a rejected entry.
     */
    protected void update(String title, String des, String btnText, View.OnClickListener listener) {

        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }

        if (TextUtils.isEmpty(des)) {
            mTvDes.setVisibility(View.GONE);
        } else {
            mTvDes.setVisibility(View.VISIBLE);
            mTvDes.setText(des);
        }

        if(listener!=null){
            mInvokeListener = listener;
        }


        mPassword.clear();
        doPasswordChanged();
    }

    /**
     * 抖动效果
     */
    protected void shake() {
        // Animates the row of mask images, not the keypad.
        if (mLayoutPassword != null) {
            mLayoutPassword.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
    }

    /**
     * 忘记密码提示
     * @param msg
     */
    protected void showDialog(String msg) {
        // The negative button opens the password-recovery route; the positive button only
        // dismisses the dialog so the user can enter the PIN again.
        MGDialog dialog = new MGDialog.DialogBuilder(this)
                .setNegativeButtonText("忘记密码")
                .setPositiveButtonText("重新输入")
                .setTitleText(msg)
                .build();
        dialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
            @Override
            public void onOKButtonClick(MGDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelButtonClick(MGDialog dialog) {
                toFindBackPayPasswordAct();

            }
        });
        dialog.show();
    }

    public void showProgress(){
        mProgressbar.showProgress();
    }

    public void hideProgress(){
        mProgressbar.hideProgress();
    }

    /**
     * 显示错误
     * @param msg
     */
    protected void showErrorView(String msg){
        // Disables input first, so keypad taps are ignored while the input panel is hidden;
        // showInputView, reached from the retry button, re-enables it.
        isPwdInputEnable = false;
        mLayoutInput.setVisibility(View.GONE);
        mLayoutErrorMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(msg);
    }

    /**
     * 回退到输入密码页面
     */
    protected void showInputView(){
        // Does not clear the entered digits; callers reset them through update.
        isPwdInputEnable = true;
        mLayoutInput.setVisibility(View.VISIBLE);
        mLayoutErrorMessage.setVisibility(View.GONE);
    }


    /**
     * jump to findPayPasswordAct
     */
    private void toFindBackPayPasswordAct() {
        // When Utils.checkApkExist reports the package present, opens the password-manager screen
        // through a custom-scheme VIEW intent; otherwise Utils.toMarket is called with the same
        // package name.
        if (Utils.checkApkExist(this, "com.brivazo")) {
            String uri = "mgjloader://PasswordManagerFragment";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        } else {
            Utils.toMarket(this, "com.brivazo");
        }
    }

}
