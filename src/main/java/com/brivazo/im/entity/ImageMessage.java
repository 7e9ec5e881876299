/*
 * Carries an image chat message: the common BaseMessage fields plus a local save path, a url and a
 * downloaded flag that starts false. The copy constructor turns a generic BaseMessage into an
 * ImageMessage by copying its fields through the setters; url and the flag are not copied and keep
 * their defaults.
 */
package com.brivazo.im.entity;

public class ImageMessage extends BaseMessage{
	private String savePath = null;
	private String url = null;
	private boolean isDownLoad=false;
	public ImageMessage() {
	}

	public ImageMessage(BaseMessage baseInfo) {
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
        // This call resolves to the setSavePath declared below, so the path is stored in this
        // class's savePath field, which getSavePath here returns.
        setSavePath(baseInfo.getSavePath());
        setCreated(baseInfo.getCreated());
		setShopID(baseInfo.getShopID());
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	
	
	
}
