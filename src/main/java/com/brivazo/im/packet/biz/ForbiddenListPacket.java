/*
 * Requests the forbidden lists with an empty-body request under service 3, command 27 and
 * describes the command 28 reply as two tagged string lists, users under tag 1 and groups under
 * tag 2.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;

import java.util.ArrayList;

@PacketMode(debug = true, openEncode = false)
public class ForbiddenListPacket extends Packet<ForbiddenListPacket.ForbiddenListResponse> {

	private static final int SID = 3;
	private static final int REQ_CID = 27;
	private static final int RES_CID = 28;
	
	public ForbiddenListPacket(int type) {
		mRequest = new ForbiddenListRequest();
		mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
	}
	
	public static class ForbiddenListRequest extends Request {
	}
	
	public static class ForbiddenListResponse extends Response {
		
		/**
		 * Both lists start empty rather than null, so getForbiddenUserList returns an empty list
		 * before any decode.
		 */
		@PacketSerialized(serialId = 1,argumentType=String.class,isCollect=true)
		private ArrayList<String> forbiddenUserList = new ArrayList<String>();
		
		@PacketSerialized(serialId = 2,argumentType=String.class,isCollect=true)
		private ArrayList<String> forbiddenGroupList = new ArrayList<String>();

		public ArrayList<String> getForbiddenUserList() {
			return forbiddenUserList;
		}

		public void setForbiddenUserList(ArrayList<String> forbiddenUserList) {
			this.forbiddenUserList = forbiddenUserList;
		}
		
		/**
		 * Matches only service 3, command 28, the command after the request's 27.
		 */
		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			if (sid == SID && cid == RES_CID) {
	            return true;
	        }
			return false;
		}
	}
}
