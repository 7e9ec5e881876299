/*
 * Measures the durations of app launch steps, page loads and payment steps, and reports each one
 * as an analytics event with a fixed event id and a "time" value in milliseconds. Each measure
 * pairs a start method that stores System.currentTimeMillis() with an end method that reports the
 * elapsed time and resets the state. An end call without a matching start therefore reports
 * nothing. Fixed measures keep their start in a long field, while per-path measures keep their
 * starts in a map keyed by path. All state lives in one lazily created shared instance.
 */
package com.sysazo.knight.pay.utils;

import com.ixronex.utils.MGDebug;
import com.brivazo.utils.MGVegetaGlass;

import java.util.HashMap;

public class PerformanceCollecter {

    public static final String EVENT_ID_LAUNCH = "91009";
    public static final String EVENT_ID_STEP1 = "91001";
    public static final String EVENT_ID_STEP2 = "91002";
    public static final String EVENT_ID_WATERFALL = "91010";
    public static final String EVENT_ID_BILL = "91012";
    public static final String EVENT_ID_CREATE_PAY_ID = "91013";
    private static PerformanceCollecter sInstance;
    private long mInitActivityStartTime;
    private long mAppCreateTime;
    private long mLaunchStep1;
    private long mLaunchStep2;
    /**
     * Start times per path; a second start for the same path overwrites the first, and an entry
     * stays until it is reported or removed.
     */
    private HashMap<String, Long> mPerformanceStartTimeMap = new HashMap<String, Long>();
    private long mBillOnCreateTime;
    private long mCreatePayIdTime;


    public static PerformanceCollecter instance() {
        if (sInstance == null) {
            sInstance = new PerformanceCollecter();
        }
        return sInstance;
    }

    public void logStep1Start(){
        mLaunchStep1 = System.currentTimeMillis();
    }

    public void logStep1Stop(){
        if (mLaunchStep1 > 0){
            // The field is reused: it holds the start timestamp, becomes the duration here (start
            // 5000 and now 5350 gives 350), and is then reset to 0 so a repeated stop does
            // nothing.
            mLaunchStep1 = System.currentTimeMillis() - mLaunchStep1;
            MGVegetaGlass.instance().event(EVENT_ID_STEP1,"time",""+mLaunchStep1);
            MGDebug.d("PerformaceCollecter","LaunchStpe1 "+mLaunchStep1);
            mLaunchStep1 = 0;
        }
    }

    public void logStep2Start(){
        mLaunchStep2 = System.currentTimeMillis();
    }

    public void logStep2Stop(){
        if (mLaunchStep2 > 0){
            mLaunchStep2 = System.currentTimeMillis() - mLaunchStep2;
            MGVegetaGlass.instance().event(EVENT_ID_STEP2,"time",""+mLaunchStep2);
            MGDebug.d("PerformaceCollecter","LaunchStpe2 "+mLaunchStep2);
            mLaunchStep2 = 0;
        }
    }

    /**
     * Added to the measured launch time in logLaunchEnd.
     */
    public void setLastAppCreateTime(long createTime){
        mAppCreateTime = createTime;
    }


    public void logLaunchStart(){
        mInitActivityStartTime = System.currentTimeMillis();
    }

    /**
     * Zeroing the start makes the next logLaunchEnd report nothing.
     */
    public void clearLaunchLog(){
        mInitActivityStartTime = 0;
    }


    /**
     * 发送启动时间
     */
    public void logLaunchEnd(){
        long currentTime = System.currentTimeMillis();
        if (mInitActivityStartTime > 0 && mInitActivityStartTime < currentTime){
            // The reported launch time is the time since logLaunchStart plus the stored app create
            // time, e.g. start 1000, now 1800 and create time 300 gives 1100.
            MGVegetaGlass.instance().event(EVENT_ID_LAUNCH,"time",""+(currentTime - mInitActivityStartTime+mAppCreateTime));
            mInitActivityStartTime = 0;
        }
    }

    public void logPerformanceStart(String path){
        mPerformanceStartTimeMap.put(path,System.currentTimeMillis());
    }
    public void logPerformanceRemove(String path){
        mPerformanceStartTimeMap.remove(path);
    }

    public void logPerformanceEnd(String path){
        if (mPerformanceStartTimeMap.get(path) != null){
            long startTime = mPerformanceStartTimeMap.get(path);
            long endTime = System.currentTimeMillis();
            // A start equal to now (same millisecond) fails this check, so nothing is sent and the
            // entry stays in the map.
            if (startTime >0 && startTime < endTime){
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("time", ""+(endTime - startTime));
                params.put("path", path);
                MGVegetaGlass.instance().event(EVENT_ID_WATERFALL,params);
                mPerformanceStartTimeMap.remove(path);
            }
        }

    }


    public void billOnCreateStart() {
        mBillOnCreateTime = System.currentTimeMillis();
    }
    public void billOnCreateEnd(){
        if (mBillOnCreateTime > 0){
            mBillOnCreateTime = System.currentTimeMillis() - mBillOnCreateTime;
            MGVegetaGlass.instance().event(EVENT_ID_BILL,"time",""+mBillOnCreateTime);
            mBillOnCreateTime = 0;
        }
    }

    public void createPayIdStart() {
        mCreatePayIdTime = System.currentTimeMillis();
    }
    public void createPayIdEnd(){
        if (mCreatePayIdTime > 0){
            mCreatePayIdTime = System.currentTimeMillis() - mCreatePayIdTime;
            MGVegetaGlass.instance().event(EVENT_ID_CREATE_PAY_ID,"time",""+mCreatePayIdTime);
            mCreatePayIdTime = 0;
        }
    }

}
