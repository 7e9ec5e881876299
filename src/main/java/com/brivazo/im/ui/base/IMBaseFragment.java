/*
 * Base fragment that supplies a shared top-bar layout and thread-aware toast and progress helpers.
 * onCreate inflates the layout once, caches the top-bar views in fields and hides them all.
 * onCreateView returns that same root, so the setters depend on onCreate having run first. The
 * toast and progress helpers run directly on the main thread or post to a main-looper Handler.
 * They check isAdded before touching the UI.
 */
package com.brivazo.im.ui.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.knsdk.fragment.KNBaseFragment;
import com.brivazo.im.R;
import com.bellano.view.PinkToast;

/**
 * 任何提醒、弹出框层，不应再嵌入在 activity 或 fragment 上，应用新的toast组件来实现
 * 注意： fragment内部涉及到ui更新的操作都需要执行isAdded()
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IMBaseFragment extends KNBaseFragment {
    protected TextView mTopTitleTxt;
    protected ImageView mTopLeftBtn;
    protected ImageView mTopRightBtn;
    protected TextView mTopLeftText;
    protected TextView mTopRightText;
    protected ViewGroup mTopBar;
    protected View mTopNoticeDot;// 顶部通知点
    protected ViewGroup mTopContentView;

    private Dialog mProgressDialog = null;

    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated with a null parent here rather than in onCreateView, so the
        // container's layout params are not applied at inflation time.
        mTopContentView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.im_activity_base,null);
        mTopBar = (ViewGroup)mTopContentView.findViewById(R.id.topbar);
        mTopTitleTxt = (TextView) mTopContentView.findViewById(R.id.title);
        mTopLeftBtn = (ImageView) mTopContentView.findViewById(R.id.left_btn);
        mTopRightBtn = (ImageView) mTopContentView.findViewById(R.id.right_btn);
        mTopLeftText = (TextView) mTopContentView.findViewById(R.id.left_txt);
        mTopRightText = (TextView) mTopContentView.findViewById(R.id.right_txt);
        mTopNoticeDot = mTopContentView.findViewById(R.id.notice_dot);

        // Every top-bar element starts hidden, so a subclass shows only the parts it configures
        // through the setters below.
        mTopTitleTxt.setVisibility(View.GONE);
        mTopRightBtn.setVisibility(View.GONE);
        mTopRightText.setVisibility(View.GONE);
        mTopLeftBtn.setVisibility(View.GONE);
        mTopLeftText.setVisibility(View.GONE);
        mTopNoticeDot.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle){
        // The inflater, container and saved state passed in are ignored; the root built in
        // onCreate is returned on every call.
        return mTopContentView;
    }

    protected void setTitle(String title,boolean cut) {
        // A null title is ignored and leaves any earlier title text and visibility as they were.
        if(title != null){
            mTopTitleTxt.setText(title);
            mTopTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置title的文字颜色
     */
    protected void setTitleColor(int color) {
        mTopTitleTxt.setTextColor(color);
    }

    /**
     * 显示和设置左边菜单的样式
     *
     * @param resID 样式ID
     *            <=0 时隐藏菜单
     */
    protected void setLeftButton(int resID) {
        if (resID <= 0) {
            mTopLeftBtn.setVisibility(View.GONE);
            // With the icon hidden, the left text gets a 25-pixel left inset (pixels, not dp) and
            // zero padding on the other sides. Showing an icon later does not reset this padding.
            mTopLeftText.setPadding(25,0,0,0);
        } else {
            mTopLeftBtn.setImageResource(resID);
            mTopLeftBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void setLeftText(String text){
        mTopLeftText.setText(text);
        mTopLeftText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示和设置右边菜单的样式
     *
     * @param resID 样式ID
     *            <=0 时不做处理
     */
    protected void setRightButton(int resID) {
        // Unlike setLeftButton, a resID of 0 or less does not hide a right button that is already
        // shown.
        if (resID > 0) {
            mTopRightBtn.setImageResource(resID);
            mTopRightBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void setRightText(String text){
        mTopRightText.setText(text);
        mTopRightText.setVisibility(View.VISIBLE);
    }

    protected void setRightNotifyText(String countText) {
        // This uses the same view as setRightText, so whichever of the two is called last sets the
        // text.
        mTopRightText.setText(countText);
        mTopRightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextColor(int color){
        mTopRightText.setTextColor(color);
    }

    protected void setRightTextEnable(boolean isEnable){
        mTopRightText.setEnabled(isEnable);
    }


    protected void setTopBarBg(int resID){
        // A resID of 0 or less is ignored, which keeps the current background.
        if(resID >0 ){
            mTopBar.setBackgroundResource(resID);
        }
    }

    protected void setTopBarColor(int color){
        // Any non-zero color int is applied; 0 leaves the background
        // unchanged.
        if(color != 0 ){
            mTopBar.setBackgroundColor(color);
        }
    }

    protected void showNoticeDot() {
        mTopNoticeDot.setVisibility(View.VISIBLE);
    }

    protected void hideNoticeDot() {
        mTopNoticeDot.setVisibility(View.GONE);
    }

    protected void showPinkToast(final String message, final boolean isLength){
        // The added check runs before posting. The posted Runnable rechecks getActivity because
        // the fragment can detach before the main thread runs it.
        if(IMBaseFragment.this.isAdded()){
            if(Looper.getMainLooper()== Looper.myLooper()){
                if(getActivity() != null)
                    PinkToast.makeText(getActivity(),message,isLength?Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
            }else{
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null)
                            PinkToast.makeText(getActivity(),message,isLength?Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    protected void showProgressDialog(){
        // Nothing happens without an activity. Inside the Runnable, isAdded is checked again
        // because the fragment can be removed between the post and its execution.
        if(getActivity() != null){
            if(Looper.getMainLooper()==Looper.myLooper()){
                if(IMBaseFragment.this.isAdded()){
                    showProgress();
                }
            }else{
                if(mUiHandler != null){
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(IMBaseFragment.this.isAdded()){
                                showProgress();
                            }
                        }
                    });
                }
            }

        }

    }

    protected void hideProgressDialog(){
        // Unlike showProgressDialog there is no getActivity guard; isAdded alone decides whether
        // hideProgress runs, on both the direct and the posted path.
        if(Looper.getMainLooper()==Looper.myLooper()){
            if(IMBaseFragment.this.isAdded()){
                hideProgress();
            }
        }else{
            if(mUiHandler != null){
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(IMBaseFragment.this.isAdded()){
                            hideProgress();
                        }
                    }
                });
            }
        }

    }

    @Override
    public synchronized void showProgress() {
        super.showProgress();
    }

    @Override
    public synchronized void hideProgress() {
        super.hideProgress();
    }
}
