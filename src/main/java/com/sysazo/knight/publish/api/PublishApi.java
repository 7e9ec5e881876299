/*
 * Holds static helpers that send every skill-publishing request as a GET through the shared
 * BaseApi instance. The lookups for categories, cities and skill details parse the response into
 * their model classes for a UICallback. Creating and modifying a skill build a flat parameter map
 * and hand the response to a RawCallback.
 */
package com.sysazo.knight.publish.api;

import android.text.TextUtils;

import com.sysazo.knight.publish.data.CategoryData;
import com.sysazo.knight.publish.data.CityData;
import com.sysazo.knight.publish.data.EditSkillData;
import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;
import com.bellano.api.UICallback;

import java.util.HashMap;
import java.util.List;

public class PublishApi {

    private static final String URL_GET_CATEGORY = "https://www.appserver.example/app/skill/v1/skill/categoriesConfig";

    private static final String URL_GET_CITIES = "https://www.appserver.example/app/skill/v1/skill/citiesConfig";

    private static final String URL_CREATE_SKILL = "https://www.appserver.example/app/skill/v1/skill/create";

    private static final String URL_GET_SKILL_INFO = "https://www.appserver.example/app/skill/v1/skill/simpledetail";

    private static final String URL_SAVE_SKILL = "https://www.appserver.example/app/skill/v1/skill/modify";

    public static void getCategories(UICallback<CategoryData> callback) {
        BaseApi.getInstance().get(URL_GET_CATEGORY, null, CategoryData.class, true, callback);
    }

    public static void getCities(UICallback<CityData> callback) {
        BaseApi.getInstance().get(URL_GET_CITIES, null, CityData.class, true, callback);
    }

    /**
     * For example, price 25.0 is sent as "25.0", and images go out as images[0], images[1] and so
     * on, in list order. A null or empty image list sends no image keys.
     */
    public static void createSkill(String title, double price, int type, String unit, List<String> imgs,
                                       String descVoice, String desc, String region, String latitude, String longitude, String city, RawCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("price", String.valueOf(price));
        params.put("type", String.valueOf(type));
        params.put("unit", unit);
        params.put("desc", desc);
        params.put("region", region);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("city", city);
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0;i < imgs.size();i++) {
                params.put("images[" + i + "]", imgs.get(i));
            }
        }
        BaseApi.getInstance().get(URL_CREATE_SKILL, params, true, callback, true);
    }

    public static void getSkillInfo(String skillId, UICallback<EditSkillData> callback){
        // With an empty or null skillId no request is made, and the callback is never invoked.
        if (!TextUtils.isEmpty(skillId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("skillId", skillId);
            BaseApi.getInstance().get(URL_GET_SKILL_INFO, params, EditSkillData.class, true, callback);
        }
    }

    /**
     * Sends the same fields as createSkill plus skillId, but no latitude, longitude or city.
     */
    public static void saveSkillInfo(String skillId, String title, double price, int type, String unit, List<String> imgs,
                                   String descVoice, String desc, String region, RawCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("price", String.valueOf(price));
        params.put("type", String.valueOf(type));
        params.put("unit", unit);
        params.put("desc", desc);
        params.put("region", region);
        params.put("skillId", skillId);
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0;i < imgs.size();i++) {
                params.put("images[" + i + "]", imgs.get(i));
            }
        }
        BaseApi.getInstance().get(URL_SAVE_SKILL, params, true, callback, true);
    }
}
