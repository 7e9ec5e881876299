/*
 * Represents a chat contact or shop together with a summary of its latest message, and extends
 * BaseSearch. The session id is derived on each getSessionId call from the logged-in user and this
 * object, several string getters turn null into an empty string, and the static comparator orders
 * users by newest message first.
 */
package com.brivazo.im.entity;

import android.text.TextUtils;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.utils.SessionUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * BaseSearch is not Serializable, so Java serialization does not write its searchEntity and
 * marketId, and on reading they are set by its no-argument constructor.
 */
public class BaseUser extends BaseSearch implements Serializable{

	private String userId = null;
	private String sessionId = null;
	private String name = "";
	private String nickName = "";
	private String avatar = "";
	private String messageContent;
	private String messageDetatilInfo;
	private String userDescripton;
	private int messageSendStatus;
	private String shopName;
	private String shopId;
	private int type;
	private int messageId;
	private int messageDisplayType;
	private long messageDate;
	private int roleType;
	private int id;
	private int sourceType;
	private long messageTempDate;

	private boolean isTopUser = false;
	/**
	 * An int flag, 0 by default, rather than a boolean like isTopUser.
	 */
	private int isForbiddenUser = 0;

	/**
	 * Each instance holds its own formatter, which only toString uses.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	@Override
	public String toString()
	{
		// messageDate is treated as seconds and multiplied by 1000 for Date, so a value of 60
		// prints one minute past the epoch in the device's default time zone.
		return "name = " + name + ", nickName = " + nickName + ". shopName = " + shopName + ", messageContent = " + messageContent
				+ ", messageDetail = " + messageDetatilInfo + ", messageDate = " + format.format(new Date(messageDate * 1000)) + ",sessionId:" + sessionId;
	}
	/**
	 * Recomputes and stores the session on every call; if getLoginUser or getSession throws, null
	 * is returned and the stored value is left unchanged.
	 */
	public String getSessionId() {
		String sessionId = null;
		try {
			// 由登录用户和当前用户拼接会话id
			LoginUser loginUser = DataModel.getInstance().getLoginUser();
			this.sessionId = SessionUtil.getSession(loginUser, this);

			sessionId = this.sessionId;
		} catch (Exception e) {}

		return sessionId;
	}
	public void setSessionId(String session) {
		this.sessionId = session;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		// TextUtils.isEmpty also covers null, so this getter and the similarly guarded ones for
		// nickName, shopName, shopId and userDescripton never return null, unlike getAvatar.
		return TextUtils.isEmpty(name) ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickName() {
		return TextUtils.isEmpty(nickName) ? "" : nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageDetatilInfo() {
		return messageDetatilInfo;
	}
	public void setMessageDetatilInfo(String messageDetatilInfo) {
		this.messageDetatilInfo = messageDetatilInfo;
	}
	public long getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(long messageDate) {
		this.messageDate = messageDate;
	}
	public int getMessageDisplayType() {
		return messageDisplayType;
	}
	public void setMessageDisplayType(int messageDisplayType) {
		this.messageDisplayType = messageDisplayType;
	}
	public int getRoleType() {
		return roleType;
	}
	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public String getShopName() {
		return TextUtils.isEmpty(shopName) ? "" : shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopId() {
		return TextUtils.isEmpty(shopId) ? "" : shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public BaseUser(){}
	
	/**
	 * Sets only userId; BaseMessage.getSessionId uses this to stand in for users not found in
	 * DataModel.
	 */
	public BaseUser(String uId)
	{
		userId = uId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSourceType() {
		return sourceType;
	}
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	public String getUserDescripton() {
		return TextUtils.isEmpty(userDescripton) ? "" : userDescripton;
	}
	public void setUserDescripton(String userDescripton) {
		this.userDescripton = userDescripton;
	}
	
	public int getMessageSendStatus() {
		return messageSendStatus;
	}
	public void setMessageSendStatus(int messageSendStatus) {
		this.messageSendStatus = messageSendStatus;
	}
	public boolean isTopUser() {
		return isTopUser;
	}
	public void setIsTopUser(boolean isTopUser) {
		this.isTopUser = isTopUser;
	}
	
	public int getIsForbiddenUser() {
		return isForbiddenUser;
	}
	public void setIsForbiddenUser(int isForbiddenUser) {
		this.isForbiddenUser = isForbiddenUser;
	}
	public long getMessageTempDate() {
		return messageTempDate;
	}
	public void setMessageTempDate(long messageTempDate) {
		this.messageTempDate = messageTempDate;
	}


	/**
	 * 按消息时间倒序排列，时间较新的在前
	 */
	public static Comparator<BaseUser> comparator = new Comparator<BaseUser>() {
		@Override
		public int compare(BaseUser s1, BaseUser s2) {
			if(s1.getMessageDate() != s2.getMessageDate()){
				// The later message sorts first: s1 at 100 and s2 at 200 give 100, which places s2
				// ahead of s1.
				return (int)(s2.getMessageDate() -  s1.getMessageDate());
			}
			// Equal dates compare as 0 with no further tie-break.
			return 0;
		}
	};

}
