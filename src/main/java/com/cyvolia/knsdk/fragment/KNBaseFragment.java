/*
 * Base fragment that passes keyboard and progress-indicator requests to its host activity and
 * edits an optional title bar made of left and right text buttons, a text title and an image
 * title. The forwarding methods do nothing when the fragment has no activity or the host is not a
 * KNBaseAct. The title setters switch between the text and image titles by hiding the other view.
 * Every setter skips any view that is still null.
 */
package com.cyvolia.knsdk.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.knsdk.activity.KNBaseAct;
import com.brivazo.vegetaglass.PageFragment;

/**
 * 所有Fragment都要继承此类
 * 提供默认的标题bar
 * 子类使用setTxtTitle和setImgTitle可设置title
 */
public class KNBaseFragment extends PageFragment {

    /**
     * Title bar views, which may all be null; each setter below checks them first, so calls have
     * no effect until the views are assigned.
     */
    protected TextView mLeftBtn;    //leftBtn
    protected TextView mRightBtn;   //rightBtn
    protected TextView mTxtTitle; // title
    protected ImageView mImgTitle; //imgTitle


    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // getActivity can return null when the fragment is detached; isActValid covers that case
        // and also guards the cast to KNBaseAct.
        Activity act = getActivity();
        if (isActValid(act)) {
            KNBaseAct knAct = (KNBaseAct) act;
            knAct.showKeyboard();
        }

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        Activity act = getActivity();
        if (isActValid(act)) {
            KNBaseAct knAct = (KNBaseAct) act;
            knAct.hideKeyboard();
        }
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        Activity act = getActivity();
        if (isActValid(act)) {
            KNBaseAct knAct = (KNBaseAct) act;
            knAct.showProgress();
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        Activity act = getActivity();
        if (isActValid(act)) {
            KNBaseAct knAct = (KNBaseAct) act;
            knAct.hideProgress();
        }
    }


    public void setTxtTitle(String title) {

        // Null or empty text returns before the image title is hidden, so the title bar stays
        // exactly as it was.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (mImgTitle != null) {
            mImgTitle.setVisibility(View.GONE);
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }

    /**
     * Unlike the String overload, there is no empty check: the resource string is applied whenever
     * mTxtTitle exists, and the image title is hidden.
     */
    public void setTxtTitle(int strResId) {
        if (mImgTitle != null) {
            mImgTitle.setVisibility(View.GONE);
        }
        if (mTxtTitle != null) {
            mTxtTitle.setText(getResources().getString(strResId));
        }
    }

    @SuppressWarnings("deprecation")
    public void setImgTitle(int imgResId) {
        // The image view is also made VISIBLE explicitly, because the text setters leave it GONE.
        if (mTxtTitle != null) {
            mTxtTitle.setVisibility(View.GONE);
        }
        if (mImgTitle != null) {
            mImgTitle.setBackgroundDrawable(getResources().getDrawable(imgResId));
            mImgTitle.setVisibility(View.VISIBLE);
        }

    }

    public void setLeftBtnTitle(String btnTitle) {
        // -1 means no icon: setBtnInfo only sets a drawable for ids greater than 0, so the
        // button's current icon is kept.
        setLeftBtnInfo(btnTitle, -1);
    }

    public void setRightBtnTitle(String btnTitle) {
        // Text-only update; the -1 icon id leaves the existing right button drawable unchanged.
        setRIghtBtnInfo(btnTitle, -1);

    }

    public void setLeftBtnInfo(String btnTxt, int btnIconId) {
        setBtnInfo(mLeftBtn, btnTxt, btnIconId);
    }

    public void setRIghtBtnInfo(String btnTxt, int btnIconId) {
        setBtnInfo(mRightBtn, btnTxt, btnIconId);
    }

    /**
     * 该方法用于设置右左Btn（包括text和icon）
     *
     * @param view       要设置的btn
     * @param btnTxt     btn文字，若无设置为null
     * @param btnInconId btn图标
     */
    @SuppressWarnings("deprecation")
    private void setBtnInfo(TextView view, String btnTxt, int btnInconId) {
        if (view != null) {
            // Only null keeps the current label; an empty string clears it.
            if (btnTxt != null) {
                view.setText(btnTxt);
            }
            // Ids of 0 or below leave the drawable untouched; a positive id is drawn at the left
            // of the text, with nothing on top, right or bottom.
            if (btnInconId > 0) {
                view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(btnInconId), null, null,
                                                             null);
            }

        }
    }


    /**
     * 判断Activity是不是可用
     */
    private boolean isActValid(Activity act) {

        // True only for a non-null host that is a KNBaseAct, which makes the casts in the
        // forwarding methods valid.
        if (act != null && act instanceof KNBaseAct) {
            return true;
        } else {
            return false;
        }
    }
}
