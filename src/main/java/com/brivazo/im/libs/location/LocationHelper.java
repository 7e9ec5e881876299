/*
 * Asks the location library's manager for the current location and then starts a location request
 * with a listener. The listener's three callbacks (result, failure and notify) only write log
 * lines. No location value is stored or returned by this class.
 */
package com.brivazo.im.libs.location;

import android.content.Context;

import com.cyvolia.lbs.GaoDeLBS;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.cyvolia.lbs.OnGetLocationResponseListener;
import com.brivazo.im.log.Logger;

public class LocationHelper {

    private static final String LOG_TAG = LocationHelper.class.getName();

    private static LocationHelper instance;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance, and
     * later calls return that same one.
     */
    public static final synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }


    public void getLocation(final Context ctx) {
        LBSManager lbsManager = GaoDeLBS.getInstance();
        lbsManager.getCurrentLocation();
        // Each call passes a new anonymous listener. The failure callback appends the library's
        // message string to the log line.
        lbsManager.requestLocation(ctx, new OnGetLocationResponseListener() {
            @Override
            public void getLocation(Location location) {
                Logger.e(LOG_TAG, "getLocation return");
            }

            @Override
            public void failure(String ex) {
                Logger.e(LOG_TAG, "getLocation failure " + ex);
            }

            @Override
            public void notify(Location location, float d) {
                Logger.e(LOG_TAG, "getLocation notify");
            }
        });
    }


}
