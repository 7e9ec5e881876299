/*
 * Builds the record for the start of an app run, filling in device id, maker:model, app version
 * name and OS release from the device. monitorInit builds one of these each time it runs and saves
 * it into the begin set.
 */
package com.brivazo.im.libs.statistics.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.ixronex.utils.MGInfo;
import com.brivazo.im.log.Logger;

/**
 * 生命周期开始数据对象给服务端
 * {
 * device_id: "0123456789abcdef0123456789abcdef",
 * product: "samsung:i9300",
 * app_version: "2.0.0",
 * system_version: "4.1.1",
 * trans_id: "12839",
 * timestamp: "1396444455"
 * }
 */
public class MonitorIMBegin extends MonitorIMBase {
    private final static String TAG="MonitorIMBegin";
    public String device_id;
    public String product;
    public String app_version;
    public String system_version;

    /**
     * Leaves the device fields null. Only the base trans_id and timestamp are set.
     */
    public MonitorIMBegin(){

    }

    public MonitorIMBegin(Context context){
        // The base Context constructor copies CURRENT_TRANS_ID, so that value must already be set;
        // monitorInit sets it just before calling this.
        super(context);
        this.device_id= MGInfo.getDeviceId(context);
        this.product=Build.MANUFACTURER + ":" + Build.MODEL;
        this.app_version=getAppVersion(context);
        this.system_version=Build.VERSION.RELEASE;
    }

    /**
     * Returns versionName, or null when it is empty or the package lookup throws. The exception is
     * only logged.
     */
    String getAppVersion(Context mContext){
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            if (!TextUtils.isEmpty(info.versionName)) {
                return info.versionName;
            }
        }catch (Exception e){
            Logger.e(TAG,"get app version:"+e);
        }
        return null;
    }

}
