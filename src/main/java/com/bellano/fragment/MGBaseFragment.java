/*
 * Base fragment that passes progress, toast and keyboard calls to its host activity, records the
 * current lifecycle phase, and keeps API request ids so they can be cancelled together. The helper
 * methods cast the host to MGBaseAct and do nothing while no activity is attached. Each lifecycle
 * override calls the superclass first, then stores the matching phase in mStatus. addIdToQueue
 * fills the id list that onDestroy later drains.
 */
package com.bellano.fragment;

import com.bellano.activity.MGBaseAct;
import com.bellano.api.BaseApi;
import com.bellano.api.RequestTracker;
import com.brivazo.vegetaglass.PageFragment;

import java.util.ArrayList;

/**
 * 提供common的功能，以及提供API请求中统一处理request id， 枚举定义 fragment的生命周期状态。
 */
public class MGBaseFragment extends PageFragment implements RequestTracker {

    // fragment的生命状态集合
    protected static enum FRAGMENT_STATUS {
        START, RESUME, PAUSE, STOP, DESTROY;
    }

    // fragment当前的生命状态, 在子类中使用
    protected FRAGMENT_STATUS mStatus;

    // 当前在进行请求的请求ids, for track and cancel
    protected final ArrayList<Integer> mRequestIdList = new ArrayList<Integer>();

    /**
     * 显示进度条, 方便Fragment中进度条显示
     */
    public void showProgress() {
        // getActivity() returns null when the fragment is detached, and the check below turns that
        // case into a no-op; a host that is not an MGBaseAct fails the cast instead.
        final MGBaseAct act = (MGBaseAct)getActivity();
        if (act != null) {
            act.showProgress();
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        final MGBaseAct act = (MGBaseAct)getActivity();
        if (act != null) {
            act.hideProgress();
        }
    }

    /**
     * 显示短Toast提示信息
     */
    public void showMsg(String msg) {
        final MGBaseAct act = (MGBaseAct)getActivity();
        if (act != null) {
            act.showMsg(msg);
        }
    }

    /**
     * 显示长Toast提示信息
     */
    public void showMsgLong(String msg) {
        final MGBaseAct act = (MGBaseAct)getActivity();
        if (act != null) {
            act.showMsgLong(msg);
        }
    }

    /**
     * 隐藏显示键盘
     */
    public void hideKeyboard() {
        final MGBaseAct act = (MGBaseAct)getActivity();
        if (act != null) {
            act.hideKeyboard();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mStatus = FRAGMENT_STATUS.START;
    }

    @Override
    public void onStop() {
        super.onStop();
        mStatus = FRAGMENT_STATUS.STOP;
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatus = FRAGMENT_STATUS.RESUME;
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatus = FRAGMENT_STATUS.PAUSE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStatus = FRAGMENT_STATUS.DESTROY;
        // cancel the api if fragment destroy
        for (Integer id : mRequestIdList) {
            BaseApi.cancelRequest(getActivity().getApplicationContext(), id);
        }

        mRequestIdList.clear();
    }

    @Override
    public void addIdToQueue(Integer id) {
        // Duplicates are kept, so an id added twice is cancelled twice in onDestroy.
        mRequestIdList.add(id);
    }
}
