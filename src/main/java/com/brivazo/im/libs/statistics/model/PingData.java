/*
 * Result of one HttpPing run. max, min and avg are milliseconds, stddev is in units of 0.1 ms, and
 * loss is a percent.
 */
package com.brivazo.im.libs.statistics.model;

public class PingData {
    public int timestamp;
    public String device_id;
    public String product;
    public String system_version;
    public String app_version;
    public String ping_uuid;
    public String ping_type = "webping";
    public int max;
    public int min;
    public int avg;
    public int stddev;
    public int loss;
}
