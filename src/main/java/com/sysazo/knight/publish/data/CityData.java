/*
 * Models the city-configuration response: a prior city name, a list of hot city names, and all
 * cities grouped by a key. Every getter turns a missing value into an empty string or an empty
 * list and stores it back. Repeated calls therefore return the same list instance, which callers
 * may change.
 */
package com.sysazo.knight.publish.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class CityData extends MGBaseData {
    private Result result;

    public Result getResult(){
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result{

        private String prior;
        private  ArrayList<String> hot;
        private ArrayList<CityGroup> all;

        public String getPrior(){
            if (TextUtils.isEmpty(prior)) {
                prior = "";
            }
            return prior;
        }
        public ArrayList<String> getHot(){
            if (hot == null) {
                hot = new ArrayList<>();
            }
            return hot;
        }
        public ArrayList<CityGroup> getAll(){
            if (all == null) {
                all = new ArrayList<>();
            }
            return all;
        }
    }

    public static class CityGroup{
        private String key;
        private ArrayList<CityInfo> cities;

        public String getKey(){
            if (TextUtils.isEmpty(key)) {
                key = "";
            }
            return key;
        }
        public ArrayList<CityInfo> getCities(){
            if (cities == null) {
                cities = new ArrayList<>();
            }
            return cities;
        }
    }

    public static class CityInfo {
        private String name;
        private String index;
        public String getName(){
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            return name;
        }

        public String getIndex(){
            if (TextUtils.isEmpty(index)) {
                index = "";
            }
            return index;
        }
    }
}
