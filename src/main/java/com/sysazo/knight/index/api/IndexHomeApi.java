/*
 * Builds the parameter maps for two POST requests, the home page and a single category's list, and
 * hands each to the shared BaseApi instance with the expected data class and the caller's
 * callback. IndexHomeFragment uses getHomeData both for the first load and for every later page,
 * changing only the mbook value it sends.
 */
package com.sysazo.knight.index.api;

import com.sysazo.knight.Base.BasicApi;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.index.data.IndexHomeData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.util.HashMap;

public class IndexHomeApi extends BasicApi {

    public static final String URL_CATEGORY_LIST = "http://www.service.example/app/home/v1/page/list";
    public static final String URL_INDEX_HOME = "http://www.service.example/app/home/v1/page/homepage";

    /**
     * All values arrive as strings. IndexHomeFragment passes empty strings when no location is
     * known, and an empty mbook when it wants the first page.
     */
    public static void getHomeData(String city, String lat, String lng, String mbook, UICallback<IndexHomeData> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("mbook", mbook);
        BaseApi.getInstance().post(URL_INDEX_HOME, params, IndexHomeData.class, true, callback);

    }

    /**
     * Takes the same fields as getHomeData plus categoryid, posts them to the category list URL
     * and expects CategoryListData.
     */
    public static void getCategoryList(String lat, String lng, String city, String categoryid, String mbook, UICallback<CategoryListData> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("city", city);
        params.put("categoryid", categoryid);
        params.put("mbook", mbook);
        BaseApi.getInstance().post(URL_CATEGORY_LIST, params, CategoryListData.class, true, callback);
    }
}
