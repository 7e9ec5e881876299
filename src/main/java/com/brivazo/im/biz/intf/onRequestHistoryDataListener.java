/*
 * Callback for history loading that stops the list refresh animation and supplies the current
 * Activity.
 */
package com.brivazo.im.biz.intf;

import android.app.Activity;

public interface onRequestHistoryDataListener{
		/**关闭加载历史记录的动画*/
		void closeListViewRefreshAnim(boolean isAniStop);
		public Activity getCurActivity();
	}
