/*
 * Wraps two requests for the shared BaseApi instance. One sends no parameters and expects
 * IndexMineData; the other sends coordinates, a city and an mbook value and expects
 * IndexNearbyData. Each passes its URL, its parameter map, the expected data class and the
 * caller's UICallback, and the result reaches the caller only through that callback.
 */
package com.sysazo.knight.index.api;

import com.sysazo.knight.index.data.IndexMineData;
import com.sysazo.knight.index.data.IndexNearbyData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.util.HashMap;

public class IndexApi
{


    private final static String INDEX_URL_MINE = "http://www.service.example/app/home/v1/page/my";

    private final static String INDEX_URL_NEARBY = "http://www.service.example/app/home/v1/nearby/list";

    /**
     * Passes null instead of a parameter map, so nothing beyond the URL is sent.
     */
    public static void getMineInfo(UICallback<IndexMineData> callback) {
        BaseApi.getInstance().get(INDEX_URL_MINE, null, IndexMineData.class, true, callback);
    }

    /**
     * lai and lng become text through String.valueOf, so 31.5 is sent as "31.5"; cityName and
     * mbook go into the map unchanged, and a HashMap keeps them even when they are null.
     */
    public static void getNearbyData(String cityName, double lai, double lng, String mbook, UICallback<IndexNearbyData> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(lai));
        params.put("lng", String.valueOf(lng));
        params.put("city", cityName);
        params.put("mbook", mbook);
        BaseApi.getInstance().get(INDEX_URL_NEARBY, params, IndexNearbyData.class, true, callback);
    }
}
