// Stand-in for the app's location manager on the GaoDe (AMap) location SDK, a map vendor's device
// service that can't be had here. Each request reports one fix, on the main looper, read from the same
// system properties as the Baidu location stand-in: stub.location.lat, stub.location.lng (both needed,
// else the request fails) and stub.location.city.
package com.cyvolia.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GaoDeLBS extends LBSManager {
    private static GaoDeLBS instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GaoDeLBS getInstance() {
        if (instance == null) {
            instance = new GaoDeLBS();
        }
        return instance;
    }

    @Override
    public void requestLocation(Context context, final OnGetLocationResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Location location = new Location();
                    location.latitude = Double.parseDouble(System.getProperty("stub.location.lat"));
                    location.longitude = Double.parseDouble(System.getProperty("stub.location.lng"));
                    location.city = System.getProperty("stub.location.city");
                    currentLocation = location;
                    listener.getLocation(location);
                } catch (RuntimeException e) {
                    listener.failure("定位失败");
                }
            }
        });
    }

    @Override
    public void cancelLocation() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
