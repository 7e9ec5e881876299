/*
 * Wraps a BaseMessage with pushInfo, a map from string keys to integer values. The copy
 * constructor copies the base message fields through the setters; pushInfo is not taken from the
 * source message.
 */
package com.brivazo.im.entity;

import java.util.HashMap;
import java.util.Map;

public class PushMessage extends BaseMessage {
	public PushMessage() {

	}
	public PushMessage(BaseMessage baseInfo) {
		// 父类的信息
		setSessionId(baseInfo.getSessionId());
		setId(baseInfo.getId());
		setMsgFromUserId(baseInfo.getMsgFromUserId());
		setMsgType(baseInfo.getMsgType());
		setMsgContent(baseInfo.getMsgContent());
		setMsgLoadState(baseInfo.getMsgLoadState());
		setMsgId(baseInfo.getMsgId());
		setTargetId(baseInfo.getTargetId());
		setMsgRenderType(baseInfo.getMsgRenderType());
		setMsgAttachContent(baseInfo.getMsgAttachContent());
		setMsgReadStatus(baseInfo.getMsgReadStatus());
        setDisplayType(baseInfo.getDisplayType());
        setMsgDetailInfo(baseInfo.getMsgDetailInfo());
        setMsgFromName(baseInfo.getMsgFromName());
        setMsgFromUserNick(baseInfo.getMsgFromUserNick());
        setMsgFromUserAvatar(baseInfo.getMsgFromUserAvatar());
        setSavePath(baseInfo.getSavePath());
        setCreated(baseInfo.getCreated());
		setShopID(baseInfo.getShopID());
	}
	/**
	 * Though declared after the constructors, this initializer runs before their bodies, so each
	 * instance starts with its own empty map; setPushInfo swaps in the given map reference as is.
	 */
	Map<String, Integer> pushInfo = new HashMap<String, Integer>();

	public Map<String, Integer> getPushInfo() {
		return pushInfo;
	}

	public void setPushInfo(Map<String, Integer> pushInfo) {
		this.pushInfo = pushInfo;
	}
}
