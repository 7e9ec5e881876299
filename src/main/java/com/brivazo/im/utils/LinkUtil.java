/*
 * Finds URLs in text and opens them, or other URI strings, with ACTION_VIEW intents. It also
 * builds GET URLs that carry the current IM token's "dao" value. Each launcher returns quietly
 * when the context is null or the string is empty, and catches launch failures.
 */
package com.brivazo.im.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bellano.api.BaseApi;
import com.brivazo.im.conn.IMTokenManager;
import com.brivazo.im.conn.entity.IMTokenMeta;

import java.util.HashMap;

/**
 * 链接检查
 * 解析连接类型，进行转跳
 */

public class LinkUtil {
	public static final int REPORT_TYPE_PERSON_MSG = 1;
	public static final int REPORT_TYPE_SHOP_MSG = 2;
	public static final int REPORT_TYPE_GROUP_MSG = 3;
	public static final int REPORT_TYPE_IM = 3;
	
	
	/**
	 * Returns CommonUtil's matched URL only when it contains protocol anywhere in it, not only as
	 * a prefix; otherwise returns null.
	 */
	private static String getMatchUrl(String content, String protocol){
		
		String url_regex = CommonUtil.matchUrl(content);       
        if(url_regex!=null && url_regex.contains(protocol))
        	return url_regex;
        return null;
	}
	
	/**
	 * The Context parameter is named content; nothing happens when the text holds no matchable
	 * URL.
	 */
	public static void skipLink(Context content,String url){
		String matchHttpUrl = CommonUtil.matchUrl(url);
		if(!TextUtils.isEmpty(matchHttpUrl)){
			LinkUtil.toWebPage(content, matchHttpUrl);
		}
	}
	

	/**
	 * 将url+parameters方式的Get请求, 拼装成mgj方式的URL
	 * @param url
	 * @param hmParams
	 * @return
	 */
	public static String convertGetUrl(String url, HashMap<String, String> hmParams) {
		try {
			// A null map is replaced, but a caller's own map is changed in place by the "dao" put
			// below.
			if(hmParams == null) {
				hmParams = new HashMap<String, String>();
			}
			IMTokenMeta.Result result = IMTokenManager.getInstance().getImToken();
			String daoId = "";
			// With no token or an empty dao, "dao" is still sent, as an empty string.
			if (result != null && !TextUtils.isEmpty(result.dao)) {
				daoId = result.dao;
			}
			hmParams.put("dao", daoId);
			return BaseApi.getInstance().makeUrl(url, hmParams, false);
		} catch( Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception from the token lookup or makeUrl.
		return null;
	}


	public static void toWebPage(Context context,String uriString){
		// Behaves like toPageByUri except that launch failures, such as no activity handling the
		// URI, are dropped without logging.
		if(!TextUtils.isEmpty(uriString)&&null!=context){
			try {
				Uri uri = Uri.parse(uriString);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public static void toPageByUri(Context context,String uriString){
		if(null != context && !TextUtils.isEmpty(uriString)){
			try {
				Uri uri = Uri.parse(uriString);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void toOrderDetail(Context context,String orderIdString,int status){
		if(null != context && !TextUtils.isEmpty(orderIdString)){
			try {
				// The ids are concatenated without URL encoding, so they must not contain '&' or
				// '='.
				String uriString = "mgj://order?" + "orderId=" + orderIdString + "&mStatus=" + status;

				Uri uri = Uri.parse(uriString);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void toShopPage(Context context,String shopIdString){
		if(null != context && !TextUtils.isEmpty(shopIdString)){
			try {
				String uriString = "mgj://shop?" + "shopId=" + shopIdString;
				Uri uri = Uri.parse(uriString);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
