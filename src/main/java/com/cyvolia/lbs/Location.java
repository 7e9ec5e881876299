package com.cyvolia.lbs;

/**
 * Filled by BaiDuLBS, which never sets provider or adCode and never leaves province null.
 */
public class Location {
    public double latitude;//纬度
    public double longitude;//经度
    public float accuracy;//精度
    public float bearing;//方位,0-360方位角。
    public float speed;//速度
    public String time;//时间
    public String provider;//定位方式
    public String address;//地址
    public String nation;//国家
    public String province;//省
    public String city;//市
    public String district;//区
    public String cityCode;//地方代码
    public String street;//街道
    public String streetNo;//门牌号
    public String floor;
    public String adCode;

}
