/*
 * Helpers that put an event name into an Intent as its action, optionally add one extra, and post
 * it on the MGEvent bus, where subscribers such as UserPlugin match on the action string. The
 * login, logout and register names are constants defined here. The feed and profile helpers take
 * their names from EventBusAction.
 */
package web.util;

import android.content.Intent;
import android.text.TextUtils;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.MGDebug;

import java.io.Serializable;

/**
 * <pre>
 * 事件工具类
 * </pre>
 */
public class EventUtil {
    private static final String TAG = "EventUtil";

    /**
     * 登录成功
     */
    public static final String EVENT_LOGIN_SUCCESS = "event_login_success";
    /**
     * 登录失败
     */
    public static final String EVENT_LOGIN_FAIL = "event_login_fail";

    /**
     * 登出成功
     */
    public static final String EVENT_LOGOUT_SUCCESS = "event_logout_success";
    /**
     * 登出失败
     */
    public static final String EVENT_LOGOUT_FAIL = "event_logout_fail";

    /**
     * 注册成功
     */
    public static final String EVENT_REGIST_SUCCESS = "event_regist_success";
    /**
     * 注册失败
     */
    public static final String EVENT_REGIST_FAIL = "event_regist_fail";
    /**
     * 取消登录
     */
    public static final String EVENT_LOGIN_CANCEL = "event_login_cancel";

    /**
     * 登录信息
     */
    public static final String EVENT_KEY_LOGIN_DATA = "event_key_login_data";
    /**
     * 失败信息
     */
    public static final String EVENT_KEY_ERROR_MSG = "event_key_error_msg";

    public static final String ACTION_SHARE_SUCCESS = "share_success";
    public static final String ACTION_SHARE_FAILURE = "share_failure";

    /**
     * The two nulls resolve to the String overload, because String is more specific than
     * Serializable.
     */
    public static void postEventWithEvent(String strEvent) {
        postEventWithEvent(strEvent, null, null);
    }

    public static void postEventWithEvent(String strEvent, String strKey,
                                          String value) {
        // A null or empty event name is logged and nothing is posted.
        if (TextUtils.isEmpty(strEvent)) {
            MGDebug.e(TAG, "Invalid event name");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(strEvent);
        // The extra is added only when both key and value are non-empty, so a value of "" reaches
        // subscribers as no extra at all.
        if (!TextUtils.isEmpty(strKey) && !TextUtils.isEmpty(value)) {
            intent.putExtra(strKey, value);
        }
        MGEvent.getBus().post(intent);
    }

    public static void postEventWithEvent(String strEvent, String strKey,
                                          Serializable serializable) {
        if (TextUtils.isEmpty(strEvent)) {
            MGDebug.e(TAG, "Invalid event name");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(strEvent);
        // Here only the key must be non-empty, and any non-null Serializable is attached.
        if (!TextUtils.isEmpty(strKey) && serializable != null) {
            intent.putExtra(strKey, serializable);
        }
        MGEvent.getBus().post(intent);
    }

    public static void postFeedEvent() {
        Intent t = new Intent();
        t.setAction(EventBusAction.POST_FEED_EVENT);
        MGEvent.getBus().post(t);
    }

    /**
     * Both extras are put without checks, so null arguments are stored as null extras.
     */
    public static void deleteFeedEvent(String type, String iid) {
        Intent t = new Intent();
        t.setAction(EventBusAction.DELETE_FEED_EVENT);
        t.putExtra("type", type);
        t.putExtra("iid", iid);
        MGEvent.getBus().post(t);
    }

    public static void refreshProfileEvent() {
        Intent t = new Intent();
        t.setAction(EventBusAction.REFRESH_PROFILE);
        MGEvent.getBus().post(t);
    }
}
