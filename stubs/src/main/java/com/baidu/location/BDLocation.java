// Stand-in for the Baidu location SDK's BDLocation: one fix made by the stand-in LocationClient
// from the stub.location.* system properties (see LocationClient).
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int mLocType;
    String mTime;
    double mLatitude;
    double mLongitude;
    float mRadius;
    String mCountry;
    String mProvince;
    String mCity;
    String mDistrict;
    String mCityCode;
    String mStreet;
    String mStreetNumber;
    String mAddrStr;
    String mLocationDescribe;

    public int getLocType() {
        return mLocType;
    }

    public String getTime() {
        return mTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    /** Network fixes carry no speed, height, bearing or satellites. */
    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public double getAltitude() {
        return 0d;
    }

    public float getDirection() {
        return 0f;
    }

    public int getOperators() {
        return 0;
    }

    public String getFloor() {
        return null;
    }

    public List<Poi> getPoiList() {
        // This stub always gives null, even when the option asks for POIs, unlike the Baidu SDK,
        // which fills this list for fixes made with setIsNeedLocationPoiList(true).
        return null;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }

    public String getLocationDescribe() {
        return mLocationDescribe;
    }
}
