// Stand-in for the Baidu location SDK's BDLocationListener (the SDK is not on Maven Central).
// LocationClient hands each fix it makes to the registered listeners.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
