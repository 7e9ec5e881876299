/*
 * Measures HTTP reachability by requesting a fixed page five times in a background AsyncTask,
 * timing each attempt until its response code arrives. Each attempt adds one entry to a per-task
 * list: the elapsed milliseconds on a 200 response, or 0 on any other code or exception, so 0
 * marks a lost attempt. After the loop the task fills a PingData with device details, the given
 * uuid, and the max, min, average, standard deviation and loss of that list, then hands it to the
 * static callback on the main thread.
 */
package com.brivazo.im.libs.statistics.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.ixronex.utils.MGInfo;
import com.brivazo.im.libs.statistics.model.PingData;
import com.brivazo.im.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HTTP Ping
 *
 */
public final class HttpPing {
    /**
     * Static, so setCallback on any HttpPing instance replaces the callback for every task,
     * including tasks already running.
     */
    private static HttpPingCallback mCallback;

    /**
     * Each call builds and executes a new task, whose list therefore starts empty. data becomes
     * the result's ping_uuid.
     */
    public void start(Context context, String data) {
        PingTask mTask = new PingTask(context, data);
        mTask.execute();
    }

    public HttpPing setCallback(HttpPingCallback callback) {
        mCallback = callback;
        return this;
    }


    static class PingTask extends AsyncTask<Void, Void, PingData> {

        /**
         * A 0 in mPingTime marks a failed attempt. Every statistic below either skips it or counts
         * it as lost.
         */
        private final static int ILLEGAL_TIME = 0;
        private final static int TIMES_OF_PING = 5;
        private final static String TAG="PingTask";
        private final static String URL_String = "http://ping.example/ipavailable.html";
        private Context mContext;
        private String mUuid;
        /**
         * 每次ping的时间
         */
        private List<Integer> mPingTime = new ArrayList<Integer>();

        public PingTask(Context context, String data) {
            mContext = context;
            mUuid = data;

        }


        @Override
        protected PingData doInBackground(Void... params) {
            PingData result = new PingData();
            result.timestamp = (int) (System.currentTimeMillis() / 1000);
            for (int i = 0; i < TIMES_OF_PING; i++) {
                try {
                    URL url = new URL(URL_String);
                    // begin is taken before the connection is opened, so each time covers
                    // connecting plus waiting for the response status.
                    final long begin = System.currentTimeMillis();
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setConnectTimeout(20000);
                        int responseCode = conn.getResponseCode();
                        final long end = System.currentTimeMillis();
                        if (responseCode == 200) {
                            mPingTime.add((int) (end - begin));
                        } else {
                            mPingTime.add(0);
                        }
                    } finally {
                        // Runs on both the success and the failure path once the connection object
                        // exists.
                        conn.disconnect();
                    }
                } catch (MalformedURLException e) {
                    Logger.e(TAG, "url exception:" + e);
                    mPingTime.add(0);
                } catch (IOException e) {
                    Logger.e(TAG, "io exception:" + e);
                    mPingTime.add(0);
                } catch (Exception e) {
                    Logger.e(TAG, "exception:" + e);
                    mPingTime.add(0);
                }
            }
            result.device_id = MGInfo.getDeviceId(mContext);
            result.product = getProduct();
            result.system_version = getSystemVersion();
            result.app_version = getAppVersion();
            result.ping_uuid = mUuid;
            // getMaxTime and getMinTime sort mPingTime in place, so the list no longer follows
            // attempt order. Average, deviation and loss do not depend on that order.
            result.max = getMaxTime();
            result.min = getMinTime();
            result.avg = getAvgTime();
            result.stddev = getStdDEV(result.avg);
            result.loss = getLoss();
            return result;
        }

        @Override
        protected void onPostExecute(PingData pingData) {
            // Runs on the main thread. With no callback set, the result is dropped.
            if (mCallback != null)
                mCallback.onResponse(pingData);
        }


        /**
         * 结果：100为 每次ping都出现超时
         */
        int getLoss() {
            // Example: times 100, 120, 0, 0, 140 contain two zeros, giving 2*100/5 = 40.
            int temp = 0;
            for (int i = 0; i < TIMES_OF_PING; i++) {
                if (mPingTime.get(i) == ILLEGAL_TIME)
                    temp++;
            }
            return temp * 100 / TIMES_OF_PING;

        }

        /**
         * 计算标准偏差，单位：0.1ms.
         * 默认为0：1.平均时间为0 2.结果中有效数字个数只有1个
         *
         * @param avgTime 平均时间
         */
        int getStdDEV(int avgTime) {
            // Sample deviation over the nonzero times. Same example: avg 120 gives squares
            // 400+0+400 = 800; 800/2 = 400; times 100 is 40000; the root is 200, meaning 20.0 ms.
            if (avgTime == ILLEGAL_TIME)
                return 0;
            double temp = 0;
            int count = 0;
            for (int i = 0; i < TIMES_OF_PING; i++) {
                if (mPingTime.get(i) == ILLEGAL_TIME)
                    continue;
                temp += Math.pow((mPingTime.get(i) - avgTime), 2);
                count++;
            }
            // Also keeps the count-1 divisor from reaching zero. count cannot be 0 here, because a
            // nonzero average needs at least one nonzero time.
            if (count == 1)
                return 0;
            return (int) Math.sqrt(temp / (count - 1) * 100);
        }

        /**
         * 获得平均时间,为0：出现超时
         */
        int getAvgTime() {
            // Integer division truncates. For example, times 100 and 121 give 221/2 = 110.
            int temp = 0;
            int count = 0;
            for (int i = 0; i < TIMES_OF_PING; i++) {
                if (mPingTime.get(i) == ILLEGAL_TIME)
                    continue;
                temp += mPingTime.get(i);
                count++;
            }
            if (count == 0)
                return ILLEGAL_TIME;
            return temp / count;
        }

        /**
         * 获得最低时间，排序后，返回第一个不为0的值。
         * 全部为零返回零
         */
        int getMinTime() {
            int temp = ILLEGAL_TIME;
            // An ascending sort puts the zeros first, so the first nonzero entry is the smallest
            // real time.
            Collections.sort(mPingTime);
            for (int i = 0; i < TIMES_OF_PING; i++) {
                if (mPingTime.get(i) == ILLEGAL_TIME)
                    continue;
                return mPingTime.get(i);
            }
            return temp;
        }

        /**
         * 获得最高时间
         */
        int getMaxTime() {
            // After sort plus reverse the list is descending, so index 0 is the largest. It is 0
            // only when every attempt failed.
            Collections.sort(mPingTime);
            Collections.reverse(mPingTime);
            return mPingTime.get(0) == 0 ? 0 : mPingTime.get(0);
        }

        String getProduct() {
            return Build.MANUFACTURER + ":" + Build.MODEL;
        }

        String getSystemVersion() {
            return Build.VERSION.RELEASE;
        }

        /**
         * Returns versionName, or null when it is empty or the package lookup throws.
         */
        String getAppVersion() {

            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0);
                if (!TextUtils.isEmpty(info.versionName)) {
                    return info.versionName;
                }
            } catch (Exception e) {
                Logger.e(TAG, "get app version:" + e);
            }
            return null;
        }
    }

    /**
     * onPostExecute delivers the finished PingData here on the main thread.
     */
    public interface HttpPingCallback {
        void onResponse(PingData pingData);
    }
}
