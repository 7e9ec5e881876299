/*
 * Builds the share panel from share_layout and turns taps on its five target buttons into
 * MGShareUtils.share calls carrying the ShareInfo title, content, link and image. The caller shows
 * getView in a PopupWindow and hands that window to setPopWindow so taps can dismiss it; without
 * it the panel stays open. The context must be an Activity because share casts it, and share
 * results come back to this object through onResult.
 */
package com.sysazo.knight.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.brivazo.mgshare.MGShareManager;
import com.brivazo.mgshare.MGShareUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class ShareView implements MGShareManager.ShareResultListerner, View.OnClickListener {
    private LinearLayout mContentView;
    /**
     * Share payload; each getter turns a null or empty value into "" and stores it back, so the
     * share call never receives null.
     */
    public static class ShareInfo {
        private String mTitle;
        private String mContent;
        private String mImg;
        private String mLink;

        public ShareInfo(String title, String content, String img, String link) {
            mTitle = title;
            mContent = content;
            mImg = img;
            mLink = link;
        }

        public String getmTitle() {
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = "";
            }
            return mTitle;
        }

        public String getmContent() {
            if (TextUtils.isEmpty(mContent)) {
                mContent = "";
            }
            return mContent;
        }

        public String getmImg() {
            if (TextUtils.isEmpty(mImg)) {
                mImg = "";
            }
            return mImg;
        }

        public String getmLink() {
            if (TextUtils.isEmpty(mLink)) {
                mLink = "";
            }
            return mLink;
        }
    }

    private Context mCtx;
    private PopupWindow mPop;
    private ShareInfo mShareInfo;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;


    public ShareView(Context ctx, ShareInfo info) {
        if (ctx != null) {
            mCtx = ctx;
        }

        if (info != null) {
            mShareInfo = info;
        }


        // Views are looked up and listeners attached once; the cancel button gets its own listener
        // that only dismisses the popup.
        mContentView = (LinearLayout) LayoutInflater.from(mCtx).inflate(R.layout.share_layout, null);

        firend_circle = (TextView) mContentView.findViewById(R.id.firend_circle);
        wechat = (TextView) mContentView.findViewById(R.id.wechat);
        qq_zone = (TextView) mContentView.findViewById(R.id.qq_zone);
        qq = (TextView) mContentView.findViewById(R.id.qq);
        sina = (TextView) mContentView.findViewById(R.id.sina);
        cancel_btn = (TextView) mContentView.findViewById(R.id.cancel_btn);

        firend_circle.setOnClickListener(this);
        wechat.setOnClickListener(this);
        qq_zone.setOnClickListener(this);
        qq.setOnClickListener(this);
        sina.setOnClickListener(this);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop != null) {
                    mPop.dismiss();
                }
            }
        });
    }

    /**
     * Needed for the panel to close itself; both the cancel listener and onClick check this window
     * for null.
     */
    public void setPopWindow(PopupWindow popWindow) {
        mPop = popWindow;
    }

    public View getView() {
        return mContentView;
    }

    TextView firend_circle;
    TextView wechat;
    TextView qq_zone;
    TextView qq;
    TextView sina;
    TextView cancel_btn;

    /**
     * 分享结果回调
     */
    @Override
    public void onResult(int errCode, String errMsg, String transaction) {

    }

    private void share(String type) {
        // Each recognised type makes one share call with the same fields, differing only in the
        // target string; an unknown type shares nothing.
        if (type.equals("weixinFriendQuan")) {
            MGShareUtils.share((Activity) mCtx, "weixinFriendQuan", mShareInfo.getmTitle(), mShareInfo.getmContent(),
                    mShareInfo.getmLink(), mShareInfo.getmImg(), this);
        }
        if (type.equals("sinaWB")) {
            MGShareUtils.share((Activity) mCtx, "sinaWB", mShareInfo.getmTitle(), mShareInfo.getmContent(),
                    mShareInfo.getmLink(), mShareInfo.getmImg(), this);
        }
        if (type.equals("qzone")) {
            MGShareUtils.share((Activity) mCtx, "qzone", mShareInfo.getmTitle(), mShareInfo.getmContent(),
                    mShareInfo.getmLink(), mShareInfo.getmImg(), this);
        }
        if (type.equals("qq")) {
            MGShareUtils.share((Activity) mCtx, "qq", mShareInfo.getmTitle(), mShareInfo.getmContent(),
                    mShareInfo.getmLink(), mShareInfo.getmImg(), this);
        }
        if (type.equals("weixinFriend")) {
            MGShareUtils.share((Activity) mCtx, "weixinFriend", mShareInfo.getmTitle(), mShareInfo.getmContent(),
                    mShareInfo.getmLink(), mShareInfo.getmImg(), this);
        }

    }

    @Override
    public void onClick(View v) {
        // The "wechat" button shares to "weixinFriend" and "firend_circle" to "weixinFriendQuan";
        // ids without a case share nothing.
        switch (v.getId()) {
            case R.id.firend_circle:
                share("weixinFriendQuan");
                break;
            case R.id.wechat:
                share("weixinFriend");

                break;
            case R.id.qq_zone:
                share("qzone");
                break;
            case R.id.qq:
                share("qq");
                break;
            case R.id.sina:
                share("sinaWB");
                break;
            default:
                break;
        }
        // After any tap handled here, shared or not, the popup closes if it is showing.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
    }
}
