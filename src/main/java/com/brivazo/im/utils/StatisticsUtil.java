package com.brivazo.im.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method here returns nothing and changes no shared state, so calls have no effect a caller
 * can observe, with any arguments including null.
 */
public class StatisticsUtil {
	/**
	 * @param event
	 * 页面统计
	 */
	public static void addStatistics(String event){
	}
	
	/**
	 * @param event
	 * @param Key
	 * @param value
	 * 事件统计
	 */
	public static void addStatistics(String event,String Key,String value){
	}
	
	/**
	 * @param orderId
	 * @param type
	 * @param mStatus
	 * 统计点击跳转宝贝链接
	 */
	public static void addJsonMessageClick(String orderId,int type,int mStatus){
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("ID", orderId);
		extras.put("type", type);
		extras.put("state", mStatus);
	}
	
	
	/**
	 * @param event
	 * 统计消息发送失败
	 */
	public static void addSendMessageFailed(String event){
	}
	
	
	/**
	 * @param uid
	 * @param emotionGroup
	 * 点击表情包统计
	 */
	public static void addEmotionImageClick(String uid,int emotionGroup){
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("uid", uid);
		extras.put("emotionGroup", emotionGroup);
	}
	
	/**
	 * @param event
	 */
	public static void eventLog(String event){
	}
}
