// Stand-in for the Baidu location SDK's Poi (a point of interest near a fix). The stand-in
// LocationClient reports no POIs, so BDLocation.getPoiList() is null; this type is kept for callers.
package com.baidu.location;

public class Poi {
    private final String mId;
    private final String mName;
    private final double mRank;

    public Poi(String id, String name, double rank) {
        mId = id;
        mName = name;
        mRank = rank;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public double getRank() {
        return mRank;
    }
}
