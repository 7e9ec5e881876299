/*
 * Login screen. The form is prefilled from the static name and password fields and checked
 * locally. If it passes, the task layer is initialised and a login request is sent through
 * IMLoginManager. The result arrives asynchronously: uiHandler is registered with NetStateDispach
 * under this class, and a message with what 19 makes the activity open ContactFragmentActivity and
 * close itself, but only while it is the top activity. The static fields keep the last typed
 * credentials and the current instance for other code to read.
 */
package com.brivazo.im.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.conn.NetStateDispach;
import com.brivazo.im.ui.base.IMBaseActivity;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.NetworkUtil;

/**
 * A login screen that offers login via name/password.
 */
public class LoginActivity extends IMBaseActivity {
    /**
     * Replaced on every onCreate by initHandler and registered with NetStateDispach under
     * LoginActivity.class.
     */
    protected static Handler uiHandler = null;
    /**
     * Points at the live activity. onDestroy clears it only if it still refers to the instance
     * being destroyed, so an older instance's teardown cannot clear a newer one.
     */
    public static Context instance = null;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private InputMethodManager intputManager = null;

    /**
     * Static defaults that prefill the form. attemptLogin overwrites both with whatever was typed,
     * even when validation then fails, and the static getters return those values.
     */
    private static String name = "demo_user";
    private static String password = "PASSWORD_PLACEHOLDER";

    public static String getName() {
        return name;
    }

    public static String getPassword(){
        return password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        setContentView(R.layout.im_activity_login);
        instance = this;
        intputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.name);
        mEmailView.setText(name);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setText(password);
        // Pressing the keyboard's action key (id login) or Enter (IME_NULL) submits the form;
        // unlike the sign-in button, this path does not check network state first.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first. The login runs only when NetworkUtil reports a
                // connection; otherwise a toast with the invalid_network text is shown.
                intputManager.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
                if(NetworkUtil.isNetWorkAvalible(LoginActivity.this)){
                    attemptLogin();
                }else{
                    showPinkToast(LoginActivity.this.getResources().getString(
                    		R.string.invalid_network),false);
                }
            }
        });
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields, short password), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the login attempt.
        name = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();
        // Both fields are checked before focusing, so every error shows at once. Because the name
        // check runs last, focus goes to the name field when both fail: an empty name and a
        // 3-character password mark both fields and focus the name.
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (password.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        // Check for a non-empty name.
        if (TextUtils.isEmpty(name)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
            // 登录
            APPEntrance.getInstance().initTask(getApplicationContext());
            IMLoginManager.getInstance().loginApiDevelop(name,password);
        }
    }
    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible before fading so the animation can be seen. Each
            // listener then sets GONE or VISIBLE when its animation ends, so the faded-out view
            // stops taking space and touches.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate()
                    .alpha(show ? 1 : 0)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate()
                    .alpha(show ? 0 : 1)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // A back press without key repeat finishes the activity directly; repeats from a held key
    	 // fall to the default handling.
    	 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		 finish();
     		return true;
    	 }
    	return super.onKeyDown(keyCode, event);
    }
    
      
    private void initHandler() {
    	uiHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			// Code 19 is the only message handled; it forwards msg.obj to
    			// onRequestMsgServResponse, which ignores the object.
    			case 19:
    				onRequestMsgServResponse(msg.obj);
    				break;
    			default:break;
				}
    		}
    	};
    	NetStateDispach.getInstance().register(LoginActivity.class, uiHandler);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Re-registers uiHandler under the class key each time the screen returns; onDestroy
    	// removes that key.
    	NetStateDispach.getInstance().register(LoginActivity.class, uiHandler);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	NetStateDispach.getInstance().unregister(LoginActivity.class);
    	if (instance == this) {
    		instance = null;
    	}
    }
    
    private void onRequestMsgServResponse(Object obj) {
    	// The switch happens only while this activity is on top, so a late reply arriving while
    	// another screen is shown leaves the stack alone.
    	if(!CommonUtil.isTopActivy(this,"com.brivazo.im.ui.activity.LoginActivity"))
    		return;
		Intent i = new Intent(this,ContactFragmentActivity.class);
		startActivity(i);
    	finish(); 
	}

}
