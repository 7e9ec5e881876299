/*
 * Sends a forbid operation on a target under service 3, command 29 and matches the command 30
 * reply, with both sides described by @PacketSerialized tags. The caller fills a
 * ForbiddenPacketRequest and passes it in; the constructor adds the header, so a null request
 * throws NullPointerException. The reply holds a result and the affected ids.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;

import java.util.LinkedList;

@PacketMode(debug = true)
public class ForbiddenPacket extends Packet<ForbiddenPacket.ForbiddenPacketResponse> {

	private static final int SID = 3;
	private static final int REQ_CID = 29;
	private static final int RES_CID = 30;

	public ForbiddenPacket(ForbiddenPacketRequest request) {
		mRequest = request;
		mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
	}
	

	public static class ForbiddenPacketRequest extends Request {

		/**
		 * Tags 1 to 4 follow declaration order: target id, target type, operation type, source
		 * type.
		 */
		@PacketSerialized(serialId = 1)
		private String targetId = null;
		
		@PacketSerialized(serialId = 2)
		private int targetType;
		
		@PacketSerialized(serialId = 3)
		private int operationType;
		
		@PacketSerialized(serialId = 4)
		private int sourceType;

		public int getSourceType() {
			return sourceType;
		}

		public void setSourceType(int sourceType) {
			this.sourceType = sourceType;
		}

		public String getTargetId() {
			return targetId;
		}

		/**
		 * Writes targetId, the same field getTargetId returns.
		 */
		public void setTargetUserId(String targetId) {
			this.targetId = targetId;
		}

		public int getTargetType() {
			return targetType;
		}

		public void setTargetType(int type) {
			this.targetType = type;
		}
		
		public int getOperationType() {
			return operationType;
		}

		public void setOperationType(int operationType) {
			this.operationType = operationType;
		}
	}

	public static class ForbiddenPacketResponse extends Response {

		@PacketSerialized(serialId = 1)
		private int result;
		

		private int count;
		
		@PacketSerialized(serialId = 2, argumentType=String.class,isCollect=true)
		private LinkedList<String> idList = new LinkedList<String>();
		
		/**
		 * Recomputes count from idList whenever the list is non-null, so a value from setCount is
		 * overwritten on the next call; with three ids it returns 3.
		 */
		public int getCount() {
			if (idList != null) {
				count = idList.size();
			}
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
		
		public void addId(String id){
			idList.add(id);
		}
		
		public LinkedList<String> getIdList(){
			return idList;
		}
		
		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			if (sid == SID && cid == RES_CID) {
	            return true;
	        }
			return false;
		}
		
		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}
	}
}
