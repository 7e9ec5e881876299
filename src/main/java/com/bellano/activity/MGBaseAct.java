/*
 * Base activity that adds shared behaviour: it tracks lifecycle status, stacks full-screen
 * progress and shadow overlays over any content view, offers keyboard and toast helpers, and can
 * re-request data when the network reconnects. Lifecycle callbacks write mStatus, flag pause state
 * in the application keeper, report app start and stop to NASLib when the process leaves or
 * regains the foreground, and on destroy cancel every request id collected through addIdToQueue.
 * When isSupportRequestAgain returns true, onCreate registers a connectivity receiver that fires
 * requestAgainAll, which calls and then drops the registered listeners; onDestroy unregisters that
 * receiver.
 */
package com.bellano.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.appsearchlib.NASLib;
import com.bellano.R;
import com.bellano.api.BaseApi;
import com.bellano.api.RequestTracker;
import com.bellano.app.MGApp;
import com.bellano.view.PinkToast;
import com.brivazo.vegetaglass.PageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Android基类
 *
 *
 */
public class MGBaseAct extends PageActivity implements RequestTracker {

	protected enum ACT_STATUS {
		START, RESUME, PAUSE, STOP, DESTROY
	}

	protected boolean mIsDestroy;

	/**
	 * Application keeper key: it is set true in onPause and false in onResume, so it reads true
	 * between a pause and the next resume of any activity derived from this class.
	 */
	public static final String KEY_IS_OVER_ON_PAUSE = "key_is_over_over_on_pause";

	/**
	 * Written after each super lifecycle call; it stays null until onStart, because onCreate does
	 * not set it.
	 */
	protected ACT_STATUS mStatus;

	private BroadcastReceiver mConnectionReceiver;

	/**
	 * Listeners waiting for a reconnect; each is called at most once per registration because
	 * requestAgainAll empties this list.
	 */
	private ArrayList<OnRequestAgainListener> mListenerList = new ArrayList<OnRequestAgainListener>();

	/**
	 * Guards requestAgainAll against re-entry while listeners are running.
	 */
	private boolean mbRequesting;

	/**
	 * Ids handed in through addIdToQueue; all are cancelled and cleared in onDestroy.
	 */
	protected final ArrayList<Integer> mRequestIdList = new ArrayList<Integer>();

	public MGBaseAct() {
		super();
		mIsDestroy = false;
		mConnectionReceiver = null;
		mbRequesting = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);

		// Evaluated only at creation, so isSupportRequestAgain must already return true here for
		// the receiver to exist.
		if (isSupportRequestAgain()) {
			// 注册网络改变时的广播接收器
			mConnectionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectMgr != null) {
						NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// Re-requests as soon as either mobile or Wi-Fi reports connected; a
						// broadcast where neither is connected does nothing.
						if ((mobNetInfo != null && mobNetInfo.isConnected())
									|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
							requestAgainAll();
						}
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mConnectionReceiver, intentFilter);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MGApp mgApp = (MGApp) getApplication();
		mgApp.putObjToKeeper(KEY_IS_OVER_ON_PAUSE, false);
		mStatus = ACT_STATUS.RESUME;
		// mIsBackground is set only by onStop when the process is no longer foreground, so
		// NASLib.onAppStart runs once per return from background, not on every resume.
		if (mIsBackground) {
			mIsBackground = false;
			NASLib.onAppStart(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStatus = ACT_STATUS.START;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MGApp mgApp = (MGApp) getApplication();
		mgApp.putObjToKeeper(KEY_IS_OVER_ON_PAUSE, true);
		mStatus = ACT_STATUS.PAUSE;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStatus = ACT_STATUS.STOP;
		//处理应用切换为后台状态
		if (!isForeground(this)) {
			NASLib.onAppStop(this);
			mIsBackground = true;
		}
	}

	boolean mIsBackground = false;

	/**
	 * Returns true only if getRunningAppProcesses lists a process named after this package with
	 * foreground importance; a null list or no match gives false.
	 */
	boolean isForeground(Context context) {
		boolean foreground = false;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					foreground = true;
					break;
				}
			}
		}

		return foreground;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mStatus = ACT_STATUS.DESTROY;
		mIsDestroy = true;

		// Cancels each tracked request using the application context, then empties the list.
		for (Integer requstId : mRequestIdList) {
			BaseApi.cancelRequest(getApplicationContext(), requstId);
		}
		mRequestIdList.clear();

		// activity 销毁的时候清除网络监听
		if (mConnectionReceiver != null) {
			// Only a receiver registered in onCreate reaches here, since the field is otherwise
			// null; nulling it stops a second unregister.
			unregisterReceiver(mConnectionReceiver);
			mConnectionReceiver = null;
		}
	}

	public ACT_STATUS getCurrentStatus() {
		return this.mStatus;
	}

	public boolean isDestory() {
		return this.mIsDestroy;
	}

	protected View mProgressbar;
	protected View mShadowView;

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Both setContentView variants append the overlays after the layout is set, so they cover
		// it; setting content again replaces the old views and creates new overlays.
		addProgressBarIfNeeded();
		addShadowViewIfNeeded();
	}

	/**
	 *
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		addProgressBarIfNeeded();
		addShadowViewIfNeeded();
	}

	/**
	 * Subclasses return false to skip the progress overlay; showProgress and hideProgress then do
	 * nothing because the field stays null.
	 */
	protected boolean needProgressBar() {
		return true;
	}

	protected boolean needShadowView() {
		return true;
	}

	private void addProgressBarIfNeeded() {
		if (needProgressBar()) {
			initProgressBar();
		}
	}

	private void addShadowViewIfNeeded() {
		if (needShadowView()) {
			initShadowView();
		}
	}

	public void hideKeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// If nothing has focus, getCurrentFocus returns null and the resulting exception is
			// swallowed, leaving the keyboard unchanged.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	public void showKeyboard() {
		Handler handler = new Handler();
		// Runs 100 ms later on a Handler bound to the calling thread's looper; the focused view is
		// looked up when the runnable runs, not when showKeyboard is called.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					imm.showSoftInput(getCurrentFocus(), 0);
				} catch (Exception e) {
				}
			}
		}, 100);
	}

	/**
	 * 初始化progressBar
	 */
	private void initProgressBar() {
		mProgressbar = LayoutInflater.from(this).inflate(R.layout.progress_ly, null);
		// Hidden before being attached so the overlay starts invisible.
		hideProgress();
		addContentView(mProgressbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 初始化ShadowView
	 */
	private void initShadowView() {
		mShadowView = new View(this);
		// Semi-transparent black tint, kept hidden until showShadowView.
		mShadowView.setBackgroundColor(Color.parseColor("#55000000"));
		mShadowView.setVisibility(View.GONE);
		addContentView(mShadowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * {@link #showProgress()}时是否可以和界面其它UI交互
	 */
	protected boolean canInteractWithUIWhenProgressIsShowing() {
		return true;
	}

	/**
	 * 显示进度条
	 */
	public void showProgress() {
		if (mProgressbar != null) {
			mProgressbar.setVisibility(View.VISIBLE);
			// The default returns true, which leaves the overlay non-clickable so touches pass to
			// the views beneath; an override returning false makes the visible overlay clickable
			// so it consumes touches.
			mProgressbar.setClickable(!canInteractWithUIWhenProgressIsShowing());
		}
	}

	protected boolean isProgressShowing() {
		return mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgress() {
		if (mProgressbar != null) {
			mProgressbar.setVisibility(View.GONE);
		}
	}

	public void showShadowView() {
		mShadowView.setVisibility(View.VISIBLE);
	}

	public void hideShadowView() {
		mShadowView.setVisibility(View.GONE);
	}

	/**
	 * 获取遮盖层对象
	 */
	public View getShadowView() {
		return mShadowView;
	}

	public Toast showMsg(String msg) {
		// The toast comes from PinkToast, is shown at once and is returned so the caller can
		// cancel it.
		Toast toast = PinkToast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	public Toast showMsgLong(String msg) {
		Toast toast = PinkToast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
		return toast;
	}

	protected void mgUnregisterReceiver(BroadcastReceiver receiver) {
		if (receiver != null) {
			// unregisterReceiver throws when the receiver is not registered; that case is logged
			// instead of crashing.
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*********************************** 网络监测 CODE_START ***********************************/
	/**
	 * 是否支持界面网络状态变化自动重新请求
	 */
	public boolean isSupportRequestAgain() {
		return false;
	}

	/**
	 * 添加接收网络状态变化监听器
	 */
	public void addRequestAgainListener(OnRequestAgainListener listener) {
		// Ignored unless isSupportRequestAgain is true; duplicates are detected with equals, so
		// the same listener is never added twice.
		if (listener != null && isSupportRequestAgain() && !isFoundInListenerList(listener)) {
			mListenerList.add(listener);
		}
	}

	/**
	 * 移除接收网络状态变化监听器
	 */
	public void removeRequestAgainListener(OnRequestAgainListener listener) {
		if (listener != null && isSupportRequestAgain()) {
			mListenerList.remove(listener);
		}
	}

	/**
	 * 发送通知所有接收网络状态变化的监听器
	 */
	public void requestAgainAll() {
		// Example: with A and B registered, a reconnect calls A then B and leaves the list empty.
		// Because the loop works on a copy and the list is cleared first, a listener that re-adds
		// itself during onRequestAgain lands in the fresh list and fires on the next reconnect,
		// while the flag stops a nested call from running the list again.
		if (!mbRequesting && isSupportRequestAgain()) {
			mbRequesting = true;
			ArrayList<OnRequestAgainListener> listeners = new ArrayList<OnRequestAgainListener>(mListenerList);
			mListenerList.clear();
			for (OnRequestAgainListener listener : listeners) {
				if (listener != null) {
					listener.onRequestAgain();
				}
			}
			mbRequesting = false;
		}
	}

	/**
	 * 添加的监听器列表中是否已包含该监听器
	 */
	private boolean isFoundInListenerList(OnRequestAgainListener listener) {
		for (OnRequestAgainListener item : mListenerList) {
			if (item != null && item.equals(listener)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 网络重新连接时，可自动再次请求数据
	 */
	public interface OnRequestAgainListener {
		/**
		 * Called once after a reconnect; the listener must register again to be called on later
		 * reconnects.
		 */
		void onRequestAgain();
	}

	/****************************** 网络监测 CODE_END ******************************/
	@Override
	public void addIdToQueue(Integer id) {
		// Implements RequestTracker; ids collected here are cancelled in onDestroy.
		mRequestIdList.add(id);
	}
}
