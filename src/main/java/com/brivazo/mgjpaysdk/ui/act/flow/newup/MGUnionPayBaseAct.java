/*
 * Supplies the union-pay screens' title bar look: title text, back icon, white title colour, an
 * icon-only right button and a title background colour. It also finishes the screen when an SDK
 * outcome event arrives. needMGEvent returns true to opt in to event handling. receiveEvent closes
 * the activity on the success, fail, close or password-modified actions, so a subclass that
 * forwards bus intents to it is ended by any posted outcome.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.newup;

import android.content.Intent;

import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.ui.act.PaySDKBaseAct;

/**
 * 银联支付的基础页面
 * 定制标题栏。
 */
abstract public class MGUnionPayBaseAct extends PaySDKBaseAct {

    @Override
    protected int getActTitleId() {
        return R.string.up_title_text;
    }

    @Override
    protected void customizeLeftTitleBtn() {
        mLeftTitleBtn.setImageResource(R.drawable.up_back_btn);
    }

    @Override
    protected void customizeMGTitle() {
        mTitle.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void customizeRightTitleBtn() {
        mRightTitleBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_titlebar_up_icon, 0, 0, 0);
        // Clearing the text leaves only the icon on the right button.
        mRightTitleBtn.setText("");
    }

    @Override
    protected int getTitleAreaBg() {
        return R.color.up_title_bg_color;
    }

    @Override
    protected boolean needMGEvent() {
        return true;
    }

    protected void receiveEvent(Intent event) {
        // Any other action is ignored and leaves the screen open.
        if (event.getAction().equals("paysdk_action_success")
                || event.getAction().equals("paysdk_action_fail")
                || event.getAction().equals("paysdk_action_close")
                || event.getAction().equals("action_modify_pwd_success")) {
            finish();
        }
    }
}
