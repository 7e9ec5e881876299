/*
 * Drives a resend countdown on a TextView: it disables the button, shows "重新发送(n)" on each tick,
 * and re-enables it when the counter ends or reports an error. The time of the last captcha
 * request is kept in the SDK keeper under one fixed key, so the countdown carries over when a page
 * is left and entered again. Callers create it with init, call coolDown or restart after a
 * request, onResume when the page appears and onStop when it leaves. Every start stops the
 * previous counter first.
 */
package com.brivazo.mgjpaysdk.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.brivazo.mgjpaysdk.instance.SDKInstance;
import com.brivazo.mgjpaysdk.util.ServerTimeUtil;
import com.brivazo.mgjpaysdk.util.TimeCounter;

public class CaptchaButton {
    private Context mContext;

    private TextView mCaptchaBtn;

    /**
     * True from construction until the first onResume that finds the stored time 60 or more units
     * old; that one resume starts no counter and leaves the button as it is.
     */
    private boolean justInit;

    /**
     * Delay passed by the one-argument startTimeCounter. onResume compares against a literal 60,
     * so changing this constant alone does not move that check.
     */
    private static final int RE_GET_CAPTCHA_LIMITED = 60;

    private TimeCounter mCounter;

    public TextView getmCaptchaBtn() {
        return mCaptchaBtn;
    }

    /**
     * @param ctx        a context
     * @param captchaBtn 验证码点击的按钮
     */
    private CaptchaButton(Context ctx, TextView captchaBtn) {
        mContext = ctx;
        mCaptchaBtn = captchaBtn;
        justInit = true;
    }

    public static CaptchaButton init(Context ctx, TextView captchaButton) {
        CaptchaButton captchaBtn = new CaptchaButton(ctx, captchaButton);
        return captchaBtn;
    }


    /**
     * 记录当前时间并以零延迟启动计时器
     */
    public void coolDown() {
        // Scaled by 1000 and stored, so a later onResume can measure the time since this request
        // in the same unit.
        final long curTime = ServerTimeUtil.currentServerTime(mContext) / 1000;
        SDKInstance.instance(mContext).putObjToKeeper("key_last_get_captcha_time_pay", curTime);

        // Passes 0 as the delay, where restart passes RE_GET_CAPTCHA_LIMITED.
        startTimeCounter(curTime, 0);
    }

    /**
     * 重新开始倒计时
     */
    public void restart() {
        final long curTime = ServerTimeUtil.currentServerTime(mContext) / 1000;
        SDKInstance.instance(mContext).putObjToKeeper("key_last_get_captcha_time_pay", curTime);

        startTimeCounter(curTime);
    }

    /**
     * 进入页面时调用
     */
    public void onResume() {
        final long lastGetTime = SDKInstance.instance(mContext).getLongFromKeeper
                ("key_last_get_captcha_time_pay");

        final long curTime = ServerTimeUtil.currentServerTime(mContext) / 1000;

        // Example: stored 1000, now 1030, difference 30 < 60, so the counter restarts from the
        // stored time rather than from now; with now 1075 the difference is 75 and the else branch
        // runs.
        if (curTime - lastGetTime < 60) {
            startTimeCounter(lastGetTime);
        } else {
            // The first resume after init with an old stored time only clears the flag; later
            // resumes record the current time and start a counter with zero delay.
            if (justInit) {
                justInit = false;
            } else {
                SDKInstance.instance(mContext).putObjToKeeper("key_last_get_captcha_time_pay", curTime);

                startTimeCounter(curTime, 0);
            }

        }
    }

    /**
     * 离开页面时调用
     */
    public void onStop() {
        // The counter is null until the first start, so the check covers onStop calls before any
        // countdown.
        if (mCounter != null) {
            TimeCounter.stop(mCounter);
        }
    }

    private void startTimeCounter(long timeInSec) {
        startTimeCounter(timeInSec, RE_GET_CAPTCHA_LIMITED);
    }

    private void startTimeCounter(long timeInSec, int delayTime) {
        // Stopping the old counter first keeps a single counter writing to the button.
        if (mCounter != null) {
            TimeCounter.stop(mCounter);
        }

        final TimeCounter.Builder builder = new TimeCounter.Builder();
        builder.setHighestUnit(TimeCounter.TimeUnit.SECOND)
                .setTimeMode(TimeCounter.TimeMode.MODE24)
                .setCreateTime(timeInSec)
                .setDelayTime(delayTime)
                .setInterval(1000);
        builder.setCounterListener(new TimeCounter.CounterListener() {

            @Override
            public void onTimeCounterTick(String timeStr, String day,
                                          String hour, String minute, String second) {
                // Only the seconds field is shown, because the highest unit is set to SECOND.
                mCaptchaBtn.setText("重新发送(" + second + ")");
            }

            @Override
            public void onTimeCounterError() {
                mCaptchaBtn.setText("重新发送");
                mCaptchaBtn.setEnabled(true);
            }

            @Override
            public void onTimeCounterEnd(String timeStr, String day,
                                         String hour, String minute, String second) {
                mCaptchaBtn.setText("重新发送");
                mCaptchaBtn.setEnabled(true);
            }
        });
        mCounter = builder.build(mContext);
        TimeCounter.start(mContext, mCounter);
        // Disabled right after start; only the end or error callbacks enable it again.
        mCaptchaBtn.setEnabled(false);
    }
}
