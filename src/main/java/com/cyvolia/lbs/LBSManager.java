/*
 * Abstract base for location providers that holds the shared request settings and the last
 * successful fix. Subclasses read the public fields when configuring a request and write
 * currentLocation.
 */
package com.cyvolia.lbs;

import android.content.Context;

import com.baidu.location.LocationClientOption;

public abstract class LBSManager {
    public static final String LOG_TAG = "LOCATION_TAG";

    /**
     * Repeat interval in milliseconds: 60 * 1000 = 60000 ms.
     */
    public int intervalTiem = 60 * 1000;//默认1分钟
    public int intervalDistance = 500;//默认500米
    public LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;//默认高精度定位
    public String tempcoor = "bd09ll";//百度地图的坐标系
    public boolean needDistanceNotify = false;
    public Location currentLocation;

    /**
     * 请求定位
     */
    public abstract void requestLocation(Context context, OnGetLocationResponseListener getLocationResponseListener);


    public abstract void cancelLocation();


    public Location getCurrentLocation() {
        return currentLocation;
    }
}
