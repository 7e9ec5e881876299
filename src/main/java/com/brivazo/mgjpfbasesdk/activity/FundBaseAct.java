/*
 * Provides an abstract base screen that loads a shared layout with a title bar, a body frame and
 * an overlaid progress container. In onCreate it drives subclasses through a fixed order of hooks:
 * read the intent, customize the title bar, inflate the subclass content into the body, set up
 * sub-views, request data, and report a page event. Whether the progress container is visible,
 * together with mProgressStage, decides whether the back key is honored. Event-bus registration is
 * opt-in through needMGEvent, registered in onCreate and unregistered in onDestroy. The keyboard,
 * title and content helpers use the views found in onCreate, so they only work after it has run.
 */
package com.brivazo.mgjpfbasesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.mgevent.MGEvent;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpfbasesdk.R;
import com.brivazo.mgjpfbasesdk.utils.CheckUtils;
import com.brivazo.mgjpfbasesdk.utils.LogUtils;
import com.brivazo.vegetaglass.PageActivity;

import java.util.Map;

/**
 * 基础Act：标题栏、内容区与进度条
 *
 */
public abstract class FundBaseAct extends PageActivity {

    /**
     * Set in onCreate; both keyboard helpers rely on it.
     */
    private InputMethodManager mImm;
    /**
     * Changed only by startReceiveCaptcha and stopReceiveCaptcha; subclasses read it through
     * isWaitingForCaptchaEvent.
     */
    private boolean mIsWaitingForCaptcha;

    /** 左上角按钮 */
    protected ImageView mLeftTitleBtn;
    /** title */
    protected TextView mTitle;
    /** 右上角按钮 */
    protected TextView mRightTitleBtn;
    /** 中间部分 */
    protected FrameLayout mLayoutBody;
    /** progressbar */
    protected ProgressBar mProgressBar;
    /** progressbar容器 */
    protected FrameLayout mProgressBarContainer;
    protected static final int PROGRESS_STAGE_INITIAL = 0;
    protected static final int PROGRESS_STAGE_SUBMITTED = 1;
    /**
     * Set to PROGRESS_STAGE_SUBMITTED by showProgressWhenSubmitted and reset to
     * PROGRESS_STAGE_INITIAL by hideProgress; showProgress alone leaves it unchanged.
     */
    protected int mProgressStage;

    protected boolean isWaitingForCaptchaEvent() {
        return mIsWaitingForCaptcha;
    }

    protected void startReceiveCaptcha() {
        if (!mIsWaitingForCaptcha) {
            mIsWaitingForCaptcha = true;
        }
    }

    protected void stopReceiveCaptcha() {
        mIsWaitingForCaptcha = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(getClass().getSimpleName() + ".onCreate() called!");

        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The shared layout must be set before any findViewById below, since every view field is
        // looked up in it.
        setContentView(R.layout.mgjpf_fund_base_act);
        mLeftTitleBtn = (ImageView) findViewById(R.id.title_left_btn);
        mLeftTitleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftTitleBtnClicked();
            }
        });
        ((ViewGroup) mLeftTitleBtn.getParent()).setBackgroundResource(getTitleAreaBg());

        mTitle = (TextView) findViewById(R.id.title_center_title);
        mRightTitleBtn = (TextView) findViewById(R.id.title_right_btn);
        mLayoutBody = (FrameLayout) findViewById(R.id.base_layout_body);

        mProgressBarContainer = (FrameLayout) findViewById(R.id.base_progress_bar_container);
        mProgressBar = (ProgressBar) findViewById(R.id.base_progress_bar);

        // Intent data is read before the customization hooks and fillContent, so subclasses can
        // use it while building the title and views.
        initDataFromIntent(getIntent());

        customizeLeftTitleBtn();

        // getActTitleId must return a valid string resource id, because it is resolved through
        // getResources().getString.
        setMGTitle(getActTitleId());
        customizeMGTitle();

        customizeRightTitleBtn();

        customizeProgressBar();

        // Content is inflated into mLayoutBody before setupSubViews, so a subclass can look up its
        // own views there.
        fillContent();
        setupSubViews();

        // Runs after all views exist, so response handling can update them.
        requestDataFromServer();

        // Paired with the unregister in onDestroy; both are guarded by needMGEvent.
        if (needMGEvent()) {
            MGEvent.register(this);
        }

        statPageEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtils.d(getClass().getSimpleName() + ".onStart() called!");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.d(getClass().getSimpleName() + ".onResume() called!");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.d(getClass().getSimpleName() + ".onPause() called!");
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.d(getClass().getSimpleName() + ".onStop() called!");
    }

    /**
     * By default the left button closes the screen; subclasses override this to change it.
     */
    protected void onLeftTitleBtnClicked() {
        finish();
    }

    protected void customizeLeftTitleBtn() {
    }

    protected void customizeMGTitle() {
    }

    protected void customizeRightTitleBtn() {
    }

    protected void customizeProgressBar() {

    }

    protected int getTitleAreaBg() {
        return R.drawable.mgjpf_fund_base_title_bg;
    }

    /**
     * Falls back to buildPageUrl only when the inherited mPageUrl is empty, then reports the page
     * with the inherited mReferUrl and any extras.
     */
    private void statPageEvent() {

        if (TextUtils.isEmpty(mPageUrl)) {
            mPageUrl = buildPageUrl();
        }
        pageEvent(mPageUrl, mReferUrl, buildPageEventExtras());
    }

    protected String buildPageUrl() {
        return "";
    }

    protected Map<String, Object> buildPageEventExtras() {
        return null;
    }

    protected abstract void setupSubViews();

    protected abstract int getActTitleId();

    protected abstract int getContentLayout();

    protected void showProgress() {
        // The assertion flags a missing container, while the null check keeps the call from
        // throwing when it is absent.
        CheckUtils.checkAssert(null != mProgressBarContainer, "mProgressBarContainer == null!!!");
        if (null != mProgressBarContainer) {
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgressWhenSubmitted() {
        showProgress();
        mProgressStage = PROGRESS_STAGE_SUBMITTED;
    }

    protected void hideProgress() {
        CheckUtils.checkAssert(null != mProgressBarContainer, "mProgressBarContainer == null!!!");
        if (null != mProgressBarContainer) {
            mProgressBarContainer.setVisibility(View.GONE);
        }
        // Every hide resets the stage, so a later plain showProgress is treated as not submitted.
        mProgressStage = PROGRESS_STAGE_INITIAL;
    }

    protected boolean isProgressShowing() {
        return null != mProgressBarContainer && mProgressBarContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * With progress showing after a submit, back is ignored unless
     * isAllowCancelByBackKeyWhenSubmitted returns true; with progress from plain showProgress,
     * back closes as usual; with no progress, onBackPressedWhenNotProgressing decides. Example:
     * after showProgressWhenSubmitted the stage is 1, the default hook returns false, and the
     * press does nothing.
     */
    @Override
    public void onBackPressed() {

        if (isProgressShowing()) {// progress正在展示
            if (mProgressStage == PROGRESS_STAGE_SUBMITTED) {// 已提交请求

                if (isAllowCancelByBackKeyWhenSubmitted()) {// 如果允许取消
                    super.onBackPressed();
                }

            } else {// 未提交请求
                super.onBackPressed();
            }
        } else {// progress未展示
            onBackPressedWhenNotProgressing();
        }
    }

    protected boolean isAllowCancelByBackKeyWhenSubmitted() {
        return false;
    }

    protected void onBackPressedWhenNotProgressing() {
        super.onBackPressed();
    }

    /**
     * 获取Intent中需要的数据
     */
    protected void initDataFromIntent(Intent intent) {
    }

    /**
     * 请求基础数据
     */
    protected void requestDataFromServer() {
    }

    private void fillContent() {
        // The attach flag is true, so the inflated layout becomes a child of mLayoutBody directly.
        getLayoutInflater().inflate(getContentLayout(), mLayoutBody, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.d(getClass().getSimpleName() + ".onDestroy() called!");

        if (needMGEvent()) {
            MGEvent.unregister(this);
        }
    }

    protected void hideKeyboard() {

        CheckUtils.checkAssert(mImm != null, "mImm == null!!!");
        try {
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught and logged rather than crashing.
            mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 隐藏键盘
        } catch (Exception e) {
            LogUtils.logStackTrace(e);
        }
    }

    protected void showKeyboard() {

        CheckUtils.checkAssert(mLayoutBody != null, "mLayoutBody == null!!!");
        CheckUtils.checkAssert(mImm != null, "mImm == null!!!");

        // 延迟100ms后显示键盘
        mLayoutBody.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs later on the body view's message queue; any exception while showing is
                    // logged rather than propagated.
                    mImm.showSoftInput(getCurrentFocus(), 0);
                } catch (Exception e) {
                    LogUtils.logStackTrace(e);
                }
            }
        }, 100);
    }

    /**
     * Returns the shown toast so a caller can cancel it early.
     */
    public Toast showMsg(String msg) {
        PinkToast toast = PinkToast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public Toast showMsgLong(String msg) {
        PinkToast toast = PinkToast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    /**
     * 清除主内容
     */
    protected void clearContent() {
        // Also removes the content inflated by fillContent, so views found in setupSubViews are
        // detached afterwards.
        mLayoutBody.removeAllViews();
    }

    /**
     * 清除主内容背景色
     */
    protected void clearContentBg() {
        // Resource id 0 removes the background.
        mLayoutBody.setBackgroundResource(0);
    }

    /**
     * 隐藏标题栏
     */
    protected void hideTitleArea() {
        // INVISIBLE hides the bar but keeps its space in the layout.
        findViewById(R.id.base_layout_title).setVisibility(View.INVISIBLE);
    }

    /**
     * 子类如果需要注册MGEvent，需要将此方法覆写为true，并在相关回调方法中添加相应的回调逻辑
     * 为true时，会在onCreate中register事件，并在onDestroy中unregister事件
     */
    protected boolean needMGEvent() {
        return false;
    }

    protected void setMGTitle(String title) {
        mTitle.setText(title);
    }

    protected void setMGTitle(int titleId) {
        mTitle.setText(getResources().getString(titleId));
    }

    protected void setLeftTitleBtnImg(int resId) {
        mLeftTitleBtn.setImageResource(resId);
    }

}
