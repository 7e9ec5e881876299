/*
 * Detects a six-digit code in incoming SMS and posts it as a CaptchaReceivedEvent on the MGEvent
 * bus. startMonitorSMSEvent picks one of two sources by device: a content observer on the SMS
 * provider for one manufacturer and model family, or a broadcast receiver for the SMS-received
 * action for all others. Monitoring state is static and owned by one activity in sOwnerAct: a
 * start while another activity owns it is ignored, and only the owner's stop unregisters. The
 * filter, receiver and observer are created once and reused, and both sources post at most one
 * event per callback, from the first matching message.
 */
package com.brivazo.mgjpfbasesdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.ixronex.mgevent.MGEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS captcha utils.
 * <p></p>
 * On Xiaomi 4-series phones SMS are read from the content database,
 * on other phones an SMS broadcast receiver is used.
 */
public class SMSCaptchaUtils {

    /**
     * Created lazily and reused for every later registration.
     */
    private static SMSReceiver sSmsReceiver;
    private static IntentFilter mFilter;
    private static Activity sOwnerAct;
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Finds the first run of six digits; in "1234567" it matches "123456".
     */
    private static final String CAPTCHA_MATCHER = "\\d{6}";

    private static void registerSMSReceiver(Activity act) {

        if (mFilter == null) {
            mFilter = new IntentFilter(SMS_RECEIVED);
            mFilter.setPriority(999);
        }

        if (sSmsReceiver == null) {
            sSmsReceiver = new SMSReceiver();
        }
        // Registered on the activity, so it must be unregistered through that same activity, which
        // the sOwnerAct check in stopMonitorSMSEvent ensures.
        act.registerReceiver(sSmsReceiver, mFilter);
    }

    private static void unregisterSMSReceiver(Activity act) {
        act.unregisterReceiver(sSmsReceiver);
    }

    public static class CaptchaReceivedEvent {

        public final String captcha;

        public CaptchaReceivedEvent(String captcha) {
            this.captcha = captcha;
        }
    }

    private static class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.d("SMSReceiver.onReceive() called, action = " + intent.getAction());

            Bundle bundle = intent.getExtras();
            //过滤是否为短信广播
            if (bundle != null && SMS_RECEIVED.equals(intent.getAction())) {

                // Each element of the pdus extra is one raw PDU byte array, converted to an
                // SmsMessage below.
                Object[] pdus = (Object[]) bundle.get("pdus");

                if (null != pdus) {

                    SmsMessage[] msgs = new SmsMessage[pdus.length];

                    for (int i = 0, length = msgs.length; i < length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        msgs[i] = SmsMessage.createFromPdu(pdu);
                    }

                    Pattern pattern = Pattern.compile(CAPTCHA_MATCHER);
                    String body;
                    // Each part's body is matched on its own; the loop stops at the first part
                    // containing a match.
                    for (SmsMessage msg : msgs) {
                        body = msg.getDisplayMessageBody();

                        LogUtils.d("received body");

                        Matcher matcher = pattern.matcher(body);
                        if (matcher.find()) {
                            String captcha = matcher.group();
                            LogUtils.d("received captcha");

                            // A receiver registered without a handler runs on the main thread, so
                            // the event is posted from there; only bus subscribers, such as
                            // screens with needMGEvent true, get it.
                            MGEvent.getBus().post(new CaptchaReceivedEvent(captcha));
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * start receiving sms event.
     */
    public static void startMonitorSMSEvent(Activity act) {
        LogUtils.d("SMSCaptchaUtils.startMonitorSMSEvent() called, isXiaomi4Series = " + isXiaomi4Series());
        LogUtils.d("sOwnerAct = " + sOwnerAct + ", act = " + act);
        // A new source is registered only while no activity owns monitoring; otherwise the call
        // does nothing.
        if (null == sOwnerAct) {

            if (isXiaomi4Series()) {
                registerSMSContentObserver(act);
            } else {
                registerSMSReceiver(act);
            }

            sOwnerAct = act;
        }
    }

    /**
     * stop receiving sms event when you needn't it.
     */
    public static void stopMonitorSMSEvent(Activity act) {
        LogUtils.d("SMSCaptchaUtils.stopMonitorForSMSEvent() called, isXiaomi4Series = " + isXiaomi4Series());
        LogUtils.d("sOwnerAct = " + sOwnerAct + ", act = " + act);
        // Reference comparison: a stop from any activity other than the owner is ignored, so one
        // screen cannot end another's monitoring.
        if (sOwnerAct == act) {

            if (isXiaomi4Series()) {
                unregisterSMSContentObserver(act);
            } else {
                unregisterSMSReceiver(act);
            }

            sOwnerAct = null;
        }
    }

    private static boolean isXiaomi4Series() {
        String lowerCaseModel = Build.MODEL.toLowerCase();
        // The manufacturer is compared ignoring case, and the model is lowercased so both spacing
        // variants match.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && (lowerCaseModel.contains("mi 4") || lowerCaseModel.contains("mi4"));
    }

    private static ContentObserver sContentObserver;
    private static final Uri SMS_DB = Uri.parse("content://sms/");
    private static void registerSMSContentObserver(Activity act) {
        ContentResolver contentResolver = act.getContentResolver();

        // Built once with a handler on the first caller's main looper and that caller's resolver,
        // then reused by later owners.
        if (null == sContentObserver) {

            @SuppressWarnings("deprecation")
            SMSContentObserver contentObserver = new SMSContentObserver(new Handler(act.getMainLooper()),
                    contentResolver);
            sContentObserver = contentObserver;
        }

        // Descendant notification is on, so a change under any child URI of the SMS provider
        // triggers onChange.
        contentResolver.registerContentObserver(SMS_DB, true, sContentObserver);
    }

    private static void unregisterSMSContentObserver(Activity act) {
        ContentResolver contentResolver = act.getContentResolver();
        contentResolver.unregisterContentObserver(sContentObserver);
    }

    @SuppressWarnings("deprecation")
    private static class SMSContentObserver extends ContentObserver {

        private ContentResolver mContentResolver;

        public SMSContentObserver(Handler handler, ContentResolver contentResolver) {
            super(handler);
            this.mContentResolver = contentResolver;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtils.d("SMSContentObserver.onChange() called!");

            final String[] projection = new String[]{"body", "date"};
            // 只查最近3分钟内收到的短信
            final String selection = "type = 1 and date > " + (System.currentTimeMillis() - 3 * 60 * 1000);
            // Sorted newest first, so the most recent message containing a code is the one posted.
            Cursor cursor = mContentResolver.query(SMS_DB, projection, selection, null, "date desc");

            LogUtils.d("cursor = " + cursor);

            if (null != cursor) {
                LogUtils.d("cursor.count = " + cursor.getCount());

                try {
                    Pattern pattern = Pattern.compile(CAPTCHA_MATCHER);
                    while (cursor.moveToNext()) {
                        // Both columns are in the projection, so getColumnIndex finds them.
                        String body = cursor.getString(cursor.getColumnIndex("body"));
                        String time = cursor.getString(cursor.getColumnIndex("date"));

                        LogUtils.d("received time = " + time);

                        Matcher matcher = pattern.matcher(body);
                        if (matcher.find()) {
                            String captcha = matcher.group();
                            LogUtils.d("received captcha");

                            MGEvent.getBus().post(new CaptchaReceivedEvent(captcha));
                            break;
                        }
                    }
                } finally {
                    // Closed in finally, even if matching throws.
                    cursor.close();
                }
            }
        }
    }

}
