// Stand-in for Baidu's app-search SDK (com.baidu.appsearchlib.NASLib), a vendor statistics SDK that
// cannot be had: the two calls MGBaseAct makes, doing nothing.
package com.baidu.appsearchlib;

import android.content.Context;

public class NASLib {
    public static void onAppStart(Context context) {
    }

    public static void onAppStop(Context context) {
    }
}
