/*
 * Extends BaseUser with two strings, dao and token, that start null. The BaseUser constructor
 * copies the user, shop, source and last-message fields through the setters but neither of these,
 * so they must be set separately.
 */
package com.brivazo.im.entity;

public class LoginUser extends BaseUser {
	private String dao;
	private String token;
	
	public LoginUser() {
		super();
	}
	
	public LoginUser(BaseUser baseUser){
		setId(baseUser.getId());
		setUserId(baseUser.getUserId());
		setSessionId(baseUser.getSessionId());
		setName(baseUser.getName());
		setNickName(baseUser.getNickName());
		setAvatar(baseUser.getAvatar());
		setType(baseUser.getType());
		setRoleType(baseUser.getRoleType());
		setShopId(baseUser.getShopId());
		setShopName(baseUser.getShopName());
		setMessageContent(baseUser.getMessageContent());
		setMessageDate(baseUser.getMessageDate());
		setMessageTempDate(baseUser.getMessageTempDate());
		setMessageDisplayType(baseUser.getMessageDisplayType());
		setMessageId(baseUser.getMessageId());
		setMessageDetatilInfo(baseUser.getMessageDetatilInfo());
		setSourceType(baseUser.getSourceType());
	}

	/**
	 * Passes the id to the matching BaseUser constructor; dao and token stay null.
	 */
	public LoginUser(String uId) {
		super(uId);
	}
	public String getDao() {
		return dao;
	}
	public void setDao(String dao) {
		this.dao = dao;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
