/*
 * Pairs a fromUserId (default null) with an unread message count (default 0), as a packet type
 * serializing those fields under ids 1 and 2.
 */
package com.brivazo.im.entity;

import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.support.PacketCustomType;

public class UnReadMsgCountInfo implements PacketCustomType {
	@PacketSerialized(serialId = 1)
	private String fromUserId = null;
	@PacketSerialized(serialId = 2)
	private int unReadCount = 0;
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String userid) {
		this.fromUserId = userid;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int count) {
		this.unReadCount = count;
	}
}
