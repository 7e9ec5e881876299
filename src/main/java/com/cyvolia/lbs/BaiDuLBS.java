/*
 * Implements LBSManager on top of the Baidu location SDK as a lazily created singleton.
 * requestLocation builds one LocationClient on first use, registers this object as its listener,
 * configures it from the LBSManager fields and starts it. Each fix arrives in onReceiveLocation,
 * where parseLocation logs it and then either reports a failure or stores a Location as
 * currentLocation and hands it to the listener. When needDistanceNotify is set, a NotifyLister is
 * re-registered around each new fix. cancelLocation stops and drops the client, so the next
 * request builds a new one.
 */
package com.cyvolia.lbs;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.List;

/**
 * @Description 百度地图定位
 */


public class BaiDuLBS extends LBSManager implements BDLocationListener {
    private static BaiDuLBS instance;                       //单例模式
    public LocationClient mLocationClient;                  //定位服务客户端
    private NotifyLister mNotifyLister;                     //用于距离提醒功能



    /**
     * Listener of the latest request; each requestLocation call replaces it, so only the most
     * recent caller receives results.
     */
    OnGetLocationResponseListener getLocationResponseListener;

    public static BaiDuLBS getInstance() {
        if (instance == null) {
            instance = new BaiDuLBS();
        }

        return instance;

    }


    @Override
    public void requestLocation(Context context, OnGetLocationResponseListener listener) {
        this.getLocationResponseListener = listener;
        // The client and its options are built only once; later calls reuse and restart it, so
        // changes to intervalTiem, tempMode or tempcoor take effect only after cancelLocation.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context);    //声明LocationClient类
            mLocationClient.registerLocationListener(this);
            initLocation();
        }
        mLocationClient.start();//开始
    }


    @Override
    public void cancelLocation() {
        // Nothing to stop if no request has been made or the client has already been cancelled.
        if (mLocationClient == null) {
            return;
        }
        mLocationClient.stop();
        mLocationClient.removeNotifyEvent(mNotifyLister);
        // Clearing the client makes the next requestLocation create, register and configure a new
        // one.
        mLocationClient = null;
        mNotifyLister = null;

    }


    public void onReceiveLocation(BDLocation location) {

        // Fixes are ignored while no listener is set.
        if (location != null && getLocationResponseListener != null) {
            parseLocation(location);
            // The notify point moves to each new fix; the previous NotifyLister is removed first
            // so only one is registered at a time.
            if (needDistanceNotify) {
                if (mNotifyLister != null) {
                    mLocationClient.removeNotifyEvent(mNotifyLister);
                }
                mNotifyLister = new NotifyLister();
                mNotifyLister.SetNotifyLocation(location.getLatitude(), location.getLongitude(), intervalDistance,
                                                tempcoor);      //4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型(gcj02,gps,bd09,bd09ll)
                mLocationClient.registerNotify(mNotifyLister);   //注册位置提醒

            }
        }

    }


    /**
     * Builds a readable dump of the fix for the log, adding GPS-only fields or an address block
     * depending on the fix type, then converts or rejects the fix below.
     */
    private void parseLocation(BDLocation location) {
        //Receive Location
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation) { //gps定位的描述
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {    //网络定位的描述
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\nprovince : ");
            sb.append(location.getProvince());
            sb.append("\ncity : ");
            sb.append(location.getCity());
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {       //离线定位的描述
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {        //服务端网络定位失败的描述
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {       //网络不通导致定位失败的描述
            sb.append("\ndescribe : ");
            sb.append("网络不通导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {      //无法获取有效定位依据导致定位失败的描述
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());

        // POIs are only logged, and initLocation does not request them; the null check covers
        // fixes that have no list.
        List<Poi> list = location.getPoiList();
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi poi : list) {
                sb.append("\npoi= : ");
                sb.append(poi.getId() + " " + poi.getName() + " " + poi.getRank());
            }
        }
        Log.e("BaiduLocationApiDem", sb.toString());


        // Server error, network exception and criteria exception go to failure with the type code
        // appended, for example "定位失败" plus the code. Every other type, including GPS, network and
        // offline fixes, becomes a Location.
        if (location.getLocType() == BDLocation.TypeServerError || location.getLocType() ==
                BDLocation.TypeNetWorkException || location.getLocType() == BDLocation.TypeCriteriaException) {


            getLocationResponseListener.failure("定位失败" + location.getLocType());
        } else {
            Location currentLocationlocation = new Location();

            currentLocationlocation.latitude = location.getLatitude();
            currentLocationlocation.longitude = location.getLongitude();
            currentLocationlocation.accuracy = location.getRadius();
            currentLocationlocation.bearing = location.getDirection();
            currentLocationlocation.speed = location.getSpeed();
            currentLocationlocation.time = location.getTime();
            currentLocationlocation.address = location.getAddrStr();
            // Province is set to an empty string when missing; the other address fields are copied
            // as returned and can be null.
            if (location.getProvince() == null) {
                currentLocationlocation.province = "";
            } else {
                currentLocationlocation.province = location.getProvince();
            }
            currentLocationlocation.nation = location.getCountry();
            currentLocationlocation.city = location.getCity();
            currentLocationlocation.district = location.getDistrict();
            currentLocationlocation.cityCode = location.getCityCode();
            currentLocationlocation.street = location.getStreet();
            currentLocationlocation.streetNo = location.getStreetNumber();
            currentLocationlocation.floor = location.getFloor();
            // Stored before the callback, so getCurrentLocation already returns this fix inside
            // getLocation.
            currentLocation = currentLocationlocation;
            getLocationResponseListener.getLocation(currentLocationlocation);
        }
    }


    /**
     * Reads tempMode, tempcoor and intervalTiem from LBSManager; with the default intervalTiem of
     * 60000 ms the client requests a fix every minute.
     */
    private void initLocation() {        //定位初始化
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType(tempcoor);//可选，默认bd09ll，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll
        option.setScanSpan(intervalTiem);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置描述
        option.setIsNeedLocationPoiList(false);//可选，默认false，设置是否需要POI结果，可以在BDLocation
        mLocationClient.setLocOption(option);


    }

    /**
     * Distance listener that the SDK calls with a fix and a distance. On each call it re-registers
     * itself at the new position.
     */
    public class NotifyLister extends BDNotifyListener {

        public void onNotify(BDLocation mlocation, float distance) {
            Log.e("BaiduLocationApiDem", "Notify---------------------------");
            if (mlocation != null && getLocationResponseListener != null) {
                // 位置提醒
                parseLocation(mlocation);
                // Removes this listener and registers a new one centred on the fix just received,
                // using the same intervalDistance and coordinate type.
                mLocationClient.removeNotifyEvent(mNotifyLister);
                mNotifyLister = null;
                mNotifyLister = new NotifyLister();
                mNotifyLister
                        .SetNotifyLocation(mlocation.getLatitude(), mlocation.getLongitude(), intervalDistance,
                                           tempcoor);
                mLocationClient.registerNotify(mNotifyLister);
                // currentLocation was just updated by parseLocation on success; after a failed fix
                // it still holds the previous location.
                getLocationResponseListener.notify(currentLocation, distance);
                Log.e("BaiduLocationApiDem", "distance:" + distance);
            }


        }
    }


}
