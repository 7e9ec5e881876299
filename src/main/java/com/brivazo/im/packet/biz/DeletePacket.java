/*
 * Describes the delete request under service 3, command 19 and its command 20 reply through
 * @PacketSerialized field tags, with no hand-written decode or encode here. The constructor that
 * takes a request stores it and builds its header; the no-argument one sets nothing. The reply
 * carries a result and a list of string ids.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;

import java.util.LinkedList;

@PacketMode(debug = true)
public class DeletePacket extends Packet<DeletePacket.DeletePacketResponse> {
	private static final int SID = 3;
	private static final int REQ_CID = 19;
	private static final int RES_CID = 20;
	
	/**
	 * Sets no request, header or monitoring flag.
	 */
	public DeletePacket() {

	}
	
	public DeletePacket(DeletePacketRequest request) {
		mRequest = request;
		mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
	}

	
	public static class DeletePacketRequest extends Request {

		/**
		 * Tags run 1 to 3 in an order that differs from declaration: targetType is 1, targetId 2
		 * and sourceType 3.
		 */
		@PacketSerialized(serialId = 1)
		private int targetType;
		
		@PacketSerialized(serialId = 3)
		private int sourceType;
		
		// 此字段可以为空
		@PacketSerialized(serialId = 2)
		private String targetId = null;
		
		public DeletePacketRequest(int _targetType,String _targetId,int _sourceType){
			targetId = _targetId;
			targetType = _targetType;
			sourceType = _sourceType;
		}

		public int getSourceType() {
			return sourceType;
		}

		public void setSourceType(int sourceType) {
			this.sourceType = sourceType;
		}

		public int getTargetType() {
			return targetType;
		}

		public void setTargetType(int targetType) {
			this.targetType = targetType;

		}

		public String getTargetId() {
			return targetId;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}
	}

	public static class DeletePacketResponse extends Response {

		@PacketSerialized(serialId = 1)
		private int result;


		private int count;
		
		@PacketSerialized(serialId = 2, argumentType=String.class,isCollect=true)
		private LinkedList<String> idList = new LinkedList<String>();
		
		public int getCount() {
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
	}
}
