/*
 * Models a chat message that can be serialized and sorted, with a default on most fields. Most
 * accessors are plain, but getSessionId and getMsgDetailInfo derive their values on demand from
 * DataModel, SessionUtil and DBUtil, and return null if any exception is thrown. Ordering uses
 * msgId then created, while equality and hashing use msgId alone.
 */
package com.brivazo.im.entity;

import android.text.TextUtils;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.utils.DBUtil;
import com.brivazo.im.utils.SessionUtil;

import java.io.Serializable;

public class BaseMessage implements Serializable, Comparable<BaseMessage> {

	private static final long serialVersionUID = 1L;
	private int id;
	private String msgFromUserId = "";
	private int msgType = 1;
	private String msgContent = "";
	private int msgLoadState = 2;
	private int msgId = 0;
	private String targetId = "";
	private byte msgRenderType;
	private String msgAttachContent = "";
	private int readStatus = 1;
	private int displayType = 7;
	private long created = 0;
	private String msgDetailInfo;
	private String msgFromName = "";
	private String msgFromUserNick = "";
	private String msgFromUserAvatar = "";
	private String savePath = null;
	private byte[] audioContent;
	private String sessionId;
	private String shopID;
	private String pushName;

	public BaseMessage() {
	}

	/**
	 * Copies every field except audioContent through the getters; reading the session id and
	 * detail info this way runs their lookups on baseInfo, so the copy gets freshly derived
	 * values.
	 */
	public BaseMessage(BaseMessage baseInfo) {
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
		this.setPushName(baseInfo.getPushName());
	}

    public String getPushName() {
        return pushName;
    }

    public void setPushName(String pushName) {
        this.pushName = pushName;
    }

    @Override
	public String toString()
	{
		// The label "id" prints msgId, not the id field.
		return "id = " + msgId + ", msgContent = " + msgContent;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Recomputes the session on every call instead of returning the stored one, and overwrites
	 * sessionId whenever the lookup succeeds; getExistSessionId reads the stored value without
	 * recomputing.
	 */
	public String getSessionId() {
		String sessionId = null;
		try {
			// A non-empty shopID takes precedence; otherwise the session is built from the sender
			// and the target users.
			if(!TextUtils.isEmpty(shopID)) {
				this.sessionId = SessionUtil.getSessionByShopId(shopID);
			} else {
				BaseUser fromBaseUser = DataModel.getInstance().getUser(msgFromUserId);
				BaseUser toBaseUser = DataModel.getInstance().getUser(targetId);
				// Users missing from DataModel are replaced by a BaseUser holding just the id, so
				// SessionUtil.getSession always receives two non-null users.
				if(fromBaseUser == null)
					fromBaseUser = new BaseUser(msgFromUserId);
				if(toBaseUser == null)
					toBaseUser = new BaseUser(targetId);
				this.sessionId = SessionUtil.getSession(fromBaseUser, toBaseUser);
			}

			// Copied only after the lookup finishes, so an exception leaves null as the return
			// value while the field keeps its earlier value.
			sessionId = this.sessionId;
		}catch (Exception e){}

		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getExistSessionId() {
		return this.sessionId;
	}

	public byte[] getAudioContent() {
		return audioContent;
	}

	public void setAudioContent(byte[] audioContent) {
		this.audioContent = audioContent;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgDetailInfo() {
		String msgDetailInfo = null;
		try {
			// Only an empty or null detail triggers the DBUtil call; the field is read again
			// afterwards, so whatever that call sets on this message is what gets returned.
			if (TextUtils.isEmpty(this.msgDetailInfo)) {
				DBUtil.getDetailInfoFromMessage(this);
			}
			msgDetailInfo = this.msgDetailInfo;
		}catch (Exception e){}

		return msgDetailInfo;
	}

	public void setMsgDetailInfo(String msgDetailInfo) {
		this.msgDetailInfo = msgDetailInfo;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public byte getMsgRenderType() {
		return msgRenderType;
	}

	public void setMsgRenderType(byte msgRenderType) {
		this.msgRenderType = msgRenderType;
	}

	public String getMsgAttachContent() {
		return msgAttachContent;
	}

	public void setMsgAttachContent(String msgAttachContent) {
		this.msgAttachContent = msgAttachContent;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgLoadState() {
		return msgLoadState;
	}

	public void setMsgLoadState(int msgLoadState) {
		this.msgLoadState = msgLoadState;
	}

	public String getMsgFromUserId() {
		return msgFromUserId;
	}

	public void setMsgFromUserId(String msgFromUserId) {
		this.msgFromUserId = msgFromUserId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public String getMsgFromName() {
		return msgFromName;
	}

	public void setMsgFromName(String msgFromName) {
		this.msgFromName = msgFromName;
	}

	public String getMsgFromUserNick() {
		return this.msgFromUserNick;
	}

	public void setMsgFromUserNick(String msgFromUserNick) {
		this.msgFromUserNick = msgFromUserNick;
	}
	
	public String getMsgFromUserAvatar() {
		return this.msgFromUserAvatar;
	}

	public void setMsgFromUserAvatar(String msgFromUserAvatar) {
		this.msgFromUserAvatar = msgFromUserAvatar;
	}

	public int getMsgReadStatus() {
		return readStatus;
	}

	public void setMsgReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * 按照消息Id和生成时间排序
	 */
	@Override
	public int compareTo(BaseMessage another) {
		if (msgId > another.getMsgId()) {
			return 1;
		} else if (msgId < another.getMsgId()) {
			return -1;
		} else {
			// Equal msgIds fall back to created: msgId 5 against 7 gives -1, and two msgId 5
			// messages created at 100 and 90 give 1. Since equals ignores created, two messages
			// can be equal yet compare as non-zero.
			return created > another.getCreated() ? 1 : (created < another.getCreated() ? -1 : 0);
		}
	}

	/**
	 * Hashes msgId alone, the one field equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With msgId 10 this gives 31 * 1 + 10 = 41.
		result = prime * result + msgId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means an AudioMessage and a BaseMessage with the same msgId are
		// not equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		BaseMessage other = (BaseMessage) obj;
		if (msgId != other.msgId) {
			return false;
		}
		return true;
	}
}
