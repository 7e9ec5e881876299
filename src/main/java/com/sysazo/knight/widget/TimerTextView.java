/*
 * Runs a per-second countdown on a TextView, disabling the view and showing the remaining seconds,
 * then re-enabling it with the resend-verification-code text. pause and resume stop the countdown
 * and restart it from the last shown second, and finish ends it at once.
 */
package com.sysazo.knight.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.sysazo.knight.R;

public class TimerTextView {
    private TextView mView;
    private CountDownTimer mTimer;
    private int mTimeInterval;
    private int mTimeLft;
    public TimerTextView(TextView view, int timeInterval) {
        mView = view;
        mTimeInterval = timeInterval;
    }

    public void start() {
        mView.setEnabled(false);
        // A running timer is cancelled and start calls itself again, so a restart counts from the
        // full interval. Seconds are truncated: 60 gives 60000 ms, and a tick at 59990 ms shows
        // "59s".
        if (mTimer == null) {
            mTimer = new CountDownTimer(mTimeInterval * 1000, 1000) {
                @Override
                public void onTick(long leftTime) {
                    mTimeLft = (int)leftTime / 1000;
                    mView.setText(leftTime / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    mView.setEnabled(true);
                    mView.setText(R.string.resend_verify_code);
                }
            }
            .start();
        } else {
            mTimer.cancel();
            mTimer = null;
            start();
        }
    }

    public void pause() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void resume() {
        if (mTimer != null) {
            // Acts only between start and finish, while mTimer is set; it restarts from the
            // truncated seconds, so a pause at 42700 ms resumes from 42000 ms.
            mTimer = new CountDownTimer(mTimeLft * 1000, 1000) {
                @Override
                public void onTick(long leftTime) {
                    mTimeLft = (int)leftTime / 1000;
                    mView.setText(leftTime / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    mView.setEnabled(true);
                    mView.setText(R.string.resend_verify_code);
                }
            }
            .start();
        }
    }

    public void finish() {
        if (mTimer != null) {
            // stop pending ticks so they don't overwrite the finished state
            mTimer.cancel();
            // onFinish is called directly to apply the end state, and clearing mTimer makes a
            // later resume do nothing.
            mTimer.onFinish();
            mTimer = null;
        }
    }
}
