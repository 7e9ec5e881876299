/*
 * Wraps the profile-related server endpoints as static request helpers. Each helper builds a
 * string-to-string parameter map from its arguments and hands it, with one endpoint constant and a
 * callback, to the shared BaseApi instance's get method. No helper keeps state, and each reports
 * only through the callback it is given, so calls can be made in any order. Most helpers pass a
 * response class matching the callback's type parameter. saveProfile instead uses a RawCallback
 * and a get overload that takes no response class.
 */
package com.sysazo.knight.profile.api;

import com.sysazo.knight.profile.data.CustomerTagData;
import com.sysazo.knight.profile.data.DeleteSkillData;
import com.sysazo.knight.profile.data.LikeActionData;
import com.sysazo.knight.profile.data.MyFavouriteListData;
import com.sysazo.knight.profile.data.MyProfileData;
import com.sysazo.knight.profile.data.ProfileImgData;
import com.sysazo.knight.profile.data.SkillDetailData;
import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;
import com.bellano.api.UICallback;

import java.util.HashMap;

public class MyProfileApi {

    /**
     * The constants are public so other classes can read them; each helper below uses exactly one,
     * and each constant is used by exactly one helper.
     */
    public static final String URL_MY_PROFILE = "https://www.service.example/app/user/v1/detail/detail";
    public static final String URL_SAVE_PROFILE = "https://www.service.example/app/user/v1/detail/modify";
    public static final String URL_GET_PROFILE_IMGS = "https://www.service.example/app/user/v1/detail/images";
    public static final String URL_CUS_TAG = "https://www.service.example/app/evaluation/v1/evaluation/getEvaluationTag";
    // 获取我的收藏
    public static final String URL_GET_MY_FAVOURITE = "https://www.service.example/app/favorite/v1/favorite/getFavorite";
    // 点赞
    public static final String URL_LIKE = "https://www.service.example/app/favorite/v1/favorite/addFavorite";
    // 取消点赞
    public static final String URL_UNLIKE = "https://www.service.example/app/favorite/v1/favorite/delFavorite";
    // 技能详情
    public static final String URL_SKILL_DETAIL = "https://www.service.example/app/skill/v1/skill/detail";
    // 删除技能
    public static final String URL_DELETE_SKILL = "https://www.service.example/app/skill/v1/skill/delete";


    /**
     * 我的个人资料
     *
     * @param userId
     * @param callback
     */
    public static void getMyProfile(String userId, double lat, double lng, UICallback<MyProfileData> callback) {
        // Coordinates are sent as strings from String.valueOf, so a lat of 31.25 is sent as
        // "31.25" and an unset 0.0 is sent as "0.0" rather than left out.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        BaseApi.getInstance().get(URL_MY_PROFILE, params, MyProfileData.class, true, callback);
    }

    /**
     * 技能详情
     *
     * @param skillId
     * @param callback
     */
    public static void getSkillDetail(String skillId, UICallback<SkillDetailData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("skillId", skillId);
        BaseApi.getInstance().get(URL_SKILL_DETAIL, params, SkillDetailData.class, true, callback);
    }

    /**
     * 删除技能
     *
     * @param skillId
     * @param callback
     */
    public static void deleteSkillDetail(String skillId, UICallback<DeleteSkillData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("skillId", skillId);
        // Deleting a skill goes through the same get call as reading one; only the endpoint and
        // the response class, DeleteSkillData, differ from getSkillDetail.
        BaseApi.getInstance().get(URL_DELETE_SKILL, params, DeleteSkillData.class, true, callback);
    }

    /**
     * 保存个人资料
     *
     * @param uname
     * @param birthday
     * @param imgs
     * @param callback
     */
    public static void saveProfile(String uname, String birthday, String[] imgs, RawCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // uname and birthday are put even when null, because HashMap accepts null values; how such
        // entries are sent is up to BaseApi.
        params.put("uname", uname);
        params.put("birthday", birthday);
        // Images become indexed keys, so {"a.jpg", "b.jpg"} adds images[0]=a.jpg and
        // images[1]=b.jpg. A null or empty array adds no image keys. The HashMap does not keep the
        // keys in index order.
        if (imgs != null && imgs.length > 0) {
            for (int i = 0; i < imgs.length; i++) {
                params.put("images[" + i + "]", imgs[i]);
            }
        }
        // This is the only helper that uses the RawCallback overload, which takes no response
        // class and an extra trailing true argument.
        BaseApi.getInstance().get(URL_SAVE_PROFILE, params, true, callback, true);
    }

    /**
     * 获取用户的封面图
     *
     * @param callback
     */
    public static void getProfileImg(UICallback<ProfileImgData> callback) {
        // Nothing is built here, and null is passed in place of a parameter map.
        BaseApi.getInstance().get(URL_GET_PROFILE_IMGS, null, ProfileImgData.class, true, callback);
    }

    /**
     * 获取我的收藏
     *
     * @param type
     * @param callback
     */
    public static void getMyFavourite(int type, String mbook, UICallback<MyFavouriteListData> callback) {
        HashMap<String, String> params = new HashMap<>();
        // mbook is forwarded exactly as given; the matching MyFavouriteListData.Result returns its
        // own mbook value and an isEnd flag alongside the list.
        params.put("mbook", mbook);
        params.put("type", String.valueOf(type));
        BaseApi.getInstance().get(URL_GET_MY_FAVOURITE, params, MyFavouriteListData.class, true, callback);
    }

    /**
     * 点赞
     *
     * @param uid
     * @param callback
     */
    public static void addLike(String uid, UICallback<LikeActionData> callback) {
        HashMap<String, String> params = new HashMap<>();
        // addLike and deleteLike send the same single peerUserId key and both decode into
        // LikeActionData; only the endpoint differs.
        params.put("peerUserId", uid);
        BaseApi.getInstance().get(URL_LIKE, params, LikeActionData.class, true, callback);
    }

    /**
     * 取消赞
     *
     * @param uid
     * @param callback
     */
    public static void deleteLike(String uid, UICallback<LikeActionData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("peerUserId", uid);
        BaseApi.getInstance().get(URL_UNLIKE, params, LikeActionData.class, true, callback);
    }

    /**
     * 客户评论
     *
     * @param orderId
     * @param callback
     */
    public static void getCustomerTag(String orderId, UICallback<CustomerTagData> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The key is the lowercase orderid, not the camel-case name of the argument, so renaming
        // it changes the request that is sent.
        params.put("orderid", orderId);
        BaseApi.getInstance().get(URL_CUS_TAG, params, CustomerTagData.class, true, callback);
    }

}
