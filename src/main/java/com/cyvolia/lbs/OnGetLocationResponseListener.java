/*
 * Callbacks for location results, failures and distance notifications.
 */
package com.cyvolia.lbs;

public interface OnGetLocationResponseListener {
    void getLocation(Location location);

    void failure(String errormessage);

    void notify(Location notifylocation, float d);

}
