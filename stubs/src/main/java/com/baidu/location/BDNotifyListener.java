// Stand-in for the Baidu location SDK's BDNotifyListener (distance reminder). The stand-in
// LocationClient calls onNotify when a new fix lies at least the set radius away from the set point.
package com.baidu.location;

public class BDNotifyListener {
    double mLatitude;
    double mLongitude;
    float mRadius;
    String mCoorType;
    boolean mHasPoint;

    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mCoorType = coorType;
        mHasPoint = true;
    }

    public void onNotify(BDLocation location, float distance) {
    }
}
