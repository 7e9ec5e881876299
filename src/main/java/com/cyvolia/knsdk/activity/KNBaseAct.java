/*
 * Base activity that registers itself with MGEvent after creation and unregisters after
 * destruction, but only when a subclass makes needMGEvent return true. It also offers
 * soft-keyboard helpers, a progress overlay that is inflated once and then toggled, setters for a
 * title and left/right button views, and a click throttle. The title and button fields are not
 * assigned here, so the setters do nothing while they are null.
 */
package com.cyvolia.knsdk.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronex.mgevent.MGEvent;
import com.cyvolia.knsdk.R;
import com.brivazo.vegetaglass.PageActivity;

public class KNBaseAct extends PageActivity {

    protected TextView mLeftBtn;
    protected TextView mRightBtn;
    protected TextView mTitleTxt;
    private View mProgressbar = null;
    long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needMGEvent()) {
            MGEvent.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needMGEvent()) {
            MGEvent.unregister(this);
        }
    }


    public void showKeyboard() {
        // The Handler binds to the calling thread's looper, so this must run on a looper thread.
        // The request runs 100 ms later against whatever view has focus then, and any failure
        // there is swallowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCurrentFocus(), 0);
                } catch (Throwable e) {
                }
            }

        }, 100);
    }

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null; the resulting exception is
            // caught, so the call does nothing.
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Throwable e) {
        }
    }

    public void showProgress() {
        // The overlay is inflated and added over the content only on the first call, and later
        // calls reuse it; the progress_view background must be an AnimationDrawable or the cast
        // fails.
        if(mProgressbar == null){
           mProgressbar = LayoutInflater.from(KNBaseAct.this).inflate(R.layout.kn_progress_ly,null);
            addContentView(mProgressbar,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if(mProgressbar != null){
            mProgressbar.setVisibility(View.VISIBLE);
            ImageView animView = (ImageView)mProgressbar.findViewById(R.id.progress_view);
            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
            animationDrawable.start();
        }
    }

    public void hideProgress() {
        if(mProgressbar != null){
            ImageView animView = (ImageView)mProgressbar.findViewById(R.id.progress_view);
            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
            animationDrawable.stop();
            // The overlay stays attached and is only hidden, so the next showProgress reuses it.
            mProgressbar.setVisibility(View.GONE);
        }
    }

    public void setKNTitle(String title){

        if(!TextUtils.isEmpty(title) && mTitleTxt != null){
            mTitleTxt.setText(title);
        }
    }

    public void setLeftBtnTitle(String btnTitle){
        // -1 fails the icon check in setBtnInfo, so only the text changes.
        setLeftBtnInfo(btnTitle, -1);
    }


    public void setRightBtnTitle(String btnTitle){
        setRIghtBtnInfo(btnTitle, -1);

    }

    public void setLeftBtnInfo(String btnTxt, int btnIconId) {
        setBtnInfo(mLeftBtn , btnTxt, btnIconId);
    }

    public void setRIghtBtnInfo(String btnTxt, int btnIconId) {
        setBtnInfo(mRightBtn , btnTxt, btnIconId);
    }

    private void setBtnInfo(TextView view , String btnTxt, int btnIconId ){
        if(view != null){
            // A null text keeps the current text and an icon id of 0 or less keeps the current
            // icon; a positive id is drawn at the left edge.
            if(btnTxt != null){
                view.setText(btnTxt);
            }
            if(btnIconId > 0){
                view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(btnIconId),null,null,null);
            }
        }
    }

    /**
     * Defaults to false; a subclass overrides it to have onCreate and onDestroy handle MGEvent
     * registration.
     */
    protected boolean needMGEvent(){
        return false;
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public boolean isFastDoubleClick() {
        Long time = System.currentTimeMillis();
        Long timeD = time - lastClickTime;
        // A call within 500 ms of the last accepted click returns true without moving
        // lastClickTime: accepted at 1000, calls at 1300 and 1400 return true, and one at 1600
        // returns false and becomes the new mark. A negative gap from the clock going back is
        // accepted too.
        if ( timeD >= 0 && timeD <= 500) {
           return true;
        }
        lastClickTime = time;
        return false;
    }

}
