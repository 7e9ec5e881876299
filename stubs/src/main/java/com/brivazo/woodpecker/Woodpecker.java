// Stand-in for Woodpecker, an outside page-tracking service of the app's maker that can't be had.
// It keeps the page-trace point the app sets: the current point is "<module>.<index>", the
// reference is the point before the last module change, and the count is how many modules were
// entered in this process.
package com.brivazo.woodpecker;

public class Woodpecker {
    private static Woodpecker sInstance;

    private String mCurModule = "";
    private int mCurIndex;
    private String mPtpRef = "";
    private int mPtpCnt;

    private Woodpecker() {
    }

    public static synchronized Woodpecker instance() {
        if (sInstance == null) {
            sInstance = new Woodpecker();
        }
        return sInstance;
    }

    public synchronized void setCurModule(String module) {
        if (module != null && !module.equals(mCurModule)) {
            mPtpRef = getPtpUrl();
            mCurModule = module;
            mPtpCnt++;
        }
    }

    public synchronized void setCurIndex(int index) {
        mCurIndex = index;
    }

    public synchronized String getPtpRef() {
        return mPtpRef;
    }

    public synchronized String getPtpUrl() {
        return mCurModule.length() == 0 ? "" : mCurModule + "." + mCurIndex;
    }

    public synchronized int getPtpCnt() {
        return mPtpCnt;
    }
}
