/*
 * Adds a play time, 0 by default, to BaseMessage, and can be built by copying an existing
 * BaseMessage field by field.
 */
package com.brivazo.im.entity;

public class AudioMessage extends BaseMessage {
	private int playTime = 0;

	public AudioMessage(){}
	
	/**
	 * Copies through the getters, so getSessionId recomputes the session and getMsgDetailInfo may
	 * call DBUtil on baseInfo; pushName, audioContent and playTime are not copied and keep their
	 * defaults.
	 */
	public AudioMessage(BaseMessage baseInfo) {
		this.setSessionId(baseInfo.getSessionId());
		this.setId(baseInfo.getId());
		this.setMsgFromUserId(baseInfo.getMsgFromUserId());
		this.setMsgType(baseInfo.getMsgType());
		this.setMsgContent(baseInfo.getMsgContent());
		this.setMsgLoadState(baseInfo.getMsgLoadState());
		this.setMsgId(baseInfo.getMsgId());
		this.setTargetId(baseInfo.getTargetId());
		this.setMsgRenderType(baseInfo.getMsgRenderType());
		this.setMsgAttachContent(baseInfo.getMsgAttachContent());
		this.setMsgReadStatus(baseInfo.getMsgReadStatus());
		this.setDisplayType(baseInfo.getDisplayType());
		this.setMsgDetailInfo(baseInfo.getMsgDetailInfo());
		this.setMsgFromName(baseInfo.getMsgFromName());
		this.setMsgFromUserNick(baseInfo.getMsgFromUserNick());
		this.setMsgFromUserAvatar(baseInfo.getMsgFromUserAvatar());
		this.setSavePath(baseInfo.getSavePath());
		this.setCreated(baseInfo.getCreated());
		this.setShopID(baseInfo.getShopID());
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

}
