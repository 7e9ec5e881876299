// Stand-in for the Baidu location SDK's LocationClientOption: holds the options the app sets.
// The stand-in LocationClient honours the scan span and whether an address is wanted.
package com.baidu.location;

public class LocationClientOption {

    /** Only the mode the app uses. */
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mMode = LocationMode.Hight_Accuracy;
    String mCoorType;
    int mScanSpan;
    boolean mNeedAddress;
    boolean mOpenGps;
    boolean mLocationNotify;
    boolean mIgnoreKillProcess = true;
    boolean mEnableSimulateGps;
    boolean mNeedLocationDescribe;
    boolean mNeedPoiList;

    public void setLocationMode(LocationMode mode) {
        mMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
        mNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        mOpenGps = open;
    }

    public void setLocationNotify(boolean notify) {
        mLocationNotify = notify;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        mIgnoreKillProcess = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        mEnableSimulateGps = enable;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        mNeedLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        mNeedPoiList = need;
    }
}
