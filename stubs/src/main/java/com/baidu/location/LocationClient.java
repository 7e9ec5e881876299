// Stand-in for the Baidu location SDK's LocationClient (a device/outside service, not on Maven
// Central). start() makes a fix on the main looper, then one every scan span (>= 1000 ms) until
// stop(). The fix is read from system properties each time:
//   stub.location.lat, stub.location.lng    (both needed; missing or bad -> TypeCriteriaException)
//   stub.location.radius                    (accuracy in metres, default 0)
//   stub.location.country/province/city/district/street/streetNo/cityCode/addr/describe
//                                           (address parts, filled only when the option asks)
// Notify listeners are told when a fix lies at least their radius away from their point.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final List<BDNotifyListener> mNotifyListeners = new ArrayList<BDNotifyListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            deliver(makeFix());
            if (mStarted && mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the Baidu SDK's client, which uses it to reach
     * its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    /** Starts (or restarts) locating: a first fix is posted at once. */
    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    public void registerNotify(BDNotifyListener listener) {
        if (listener != null && !mNotifyListeners.contains(listener)) {
            mNotifyListeners.add(listener);
        }
    }

    public void removeNotifyEvent(BDNotifyListener listener) {
        mNotifyListeners.remove(listener);
    }

    private BDLocation makeFix() {
        BDLocation location = new BDLocation();
        location.mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Double lat = readDouble("stub.location.lat");
        Double lng = readDouble("stub.location.lng");
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            location.mLocType = BDLocation.TypeCriteriaException;
            return location;
        }
        // Every valid fix is reported as a network fix in this stub, even with setOpenGps(true),
        // where the Baidu SDK can report TypeGpsLocation.
        location.mLocType = BDLocation.TypeNetWorkLocation;
        // The coordinates are passed through as read, whatever coordinate type the option names,
        // unlike the Baidu SDK, which returns them converted to the requested type.
        location.mLatitude = lat;
        location.mLongitude = lng;
        Double radius = readDouble("stub.location.radius");
        location.mRadius = radius != null ? radius.floatValue() : 0f;
        if (mOption.mNeedAddress) {
            location.mCountry = System.getProperty("stub.location.country");
            location.mProvince = System.getProperty("stub.location.province");
            location.mCity = System.getProperty("stub.location.city");
            location.mDistrict = System.getProperty("stub.location.district");
            location.mStreet = System.getProperty("stub.location.street");
            location.mStreetNumber = System.getProperty("stub.location.streetNo");
            location.mCityCode = System.getProperty("stub.location.cityCode");
            location.mAddrStr = System.getProperty("stub.location.addr");
            if (location.mAddrStr == null) {
                StringBuilder sb = new StringBuilder();
                for (String part : new String[]{location.mCountry, location.mProvince, location.mCity,
                        location.mDistrict, location.mStreet, location.mStreetNumber}) {
                    if (part != null) {
                        sb.append(part);
                    }
                }
                location.mAddrStr = sb.length() > 0 ? sb.toString() : null;
            }
        }
        if (mOption.mNeedLocationDescribe) {
            location.mLocationDescribe = System.getProperty("stub.location.describe");
        }
        return location;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(location);
        }
        if (location.mLocType != BDLocation.TypeNetWorkLocation) {
            return;
        }
        for (BDNotifyListener notify : new ArrayList<BDNotifyListener>(mNotifyListeners)) {
            if (!notify.mHasPoint || !mNotifyListeners.contains(notify)) {
                continue;
            }
            float[] distance = new float[1];
            android.location.Location.distanceBetween(notify.mLatitude, notify.mLongitude,
                    location.mLatitude, location.mLongitude, distance);
            if (distance[0] >= notify.mRadius) {
                notify.onNotify(location, distance[0]);
            }
        }
    }

    private static Double readDouble(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
