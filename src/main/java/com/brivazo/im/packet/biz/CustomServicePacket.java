/*
 * Asks for the service contact of a shop and decodes the reply into a result code plus a BaseUser.
 * The request builds its own header by hand (service 3, command 7, a fresh sequence number), and
 * encode writes that header followed by the shop id and service type. decode accepts only service
 * 3, command 8 and reads user details only when the result is 0. The no-argument constructor
 * leaves mRequest null; encode on such a packet fails inside its try block and returns null.
 */
package com.brivazo.im.packet.biz;

import android.text.TextUtils;

import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;
import com.brivazo.im.utils.SequenceNumberMaker;

/**
 *获取客服信息包
 *通过该包获取客服的一些基本信息，比如客服的ID，昵称、头像和联系时间。
 */
@PacketMode(debug = true, openEncode = false)
public class CustomServicePacket extends Packet {
	private static final String TAG = "CustomServicePacket";
	
	public CustomServicePacket(String _shop_id, int _service_type){
		mRequest = new CustomServiceRequest(_shop_id, _service_type);
        setNeedMonitor(true);
	}
	
	public CustomServicePacket(){
		mRequest = null;
        setNeedMonitor(true);
	}

	/**
	 * request  
	 */
	public static class CustomServiceRequest extends Request{
		private String shop_id;
		private int service_type;
		/**
		 * A null shop id throws NullPointerException here, because its length is taken for the
		 * header.
		 */
		public CustomServiceRequest(String _shop_id, int _service_type){
			shop_id = _shop_id;
			service_type = _service_type;
			Header header =  new Header();
			header.setVersion((short) 128);
			header.setFlag((short) 0);
			header.setServiceId(3);
			header.setCommandId(7);
			short seqNo = SequenceNumberMaker.getInstance().make();
			header.setSeqNO(seqNo);
			// 包体长度：shop_id长度字段 + shop_id + service_type
			int length = shop_id.length() + 4 + 4;
			header.setLength(length + 36);
			setHeader(header);
		}
		
		public String getShop_id() {
			return shop_id;
		}
		public void setShop_id(String shop_id) {
			this.shop_id = shop_id;
		}
		public int getService_type() {
			return service_type;
		}
		public void setService_type(int service_type) {
			this.service_type = service_type;
		}
	}
	
	/**
	 * response
	 */
	public static class CustomServiceResponse extends Response{
		/**
		 * Defaults: an empty shop id, result 0, service type 0 and no user; decode overwrites the
		 * first three and sets baseUser only when the result is 0.
		 */
		private String shop_id = "";
		private int result = 0;
		private BaseUser baseUser = null;
		private int service_type = 0;
		public String getShop_id() {
			return shop_id;
		}
		public void setShop_id(String shop_id) {
			this.shop_id = shop_id;
		}
		public int getResult() {
			return result;
		}
		public void setResult(int result) {
			this.result = result;
		}
		public BaseUser getBaseUser() {
			return baseUser;
		}
		public void setBaseUser(BaseUser baseUser) {
			this.baseUser = baseUser;
		}
		public int getService_type() {
			return service_type;
		}
		public void setService_type(int service_type) {
			this.service_type = service_type;
		}
	}

	
	
	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer == null)	
		{
			return;
		}
		
		try {
			CustomServiceResponse res = new CustomServiceResponse();
			Header header = new Header();
			//解析包体的Header部分
			header.decode(buffer);
			res.setHeader(header);

			if (header.getServiceId() == 3 &&
					header.getCommandId() == 8)
			{
				//读取店铺ID
				int shopIdLength = buffer.readInt();
				String shop_id = buffer.readString(shopIdLength);
				res.setShop_id(shop_id);
				//进行类型读取
				int service_type = buffer.readInt();
				res.setService_type(service_type);
				//读取返回码
				int result = buffer.readInt();
				res.setResult(result);
				//读取信息长度，不使用
				buffer.readInt();
				
				BaseUser baseUser = null;
				// A non-zero result leaves baseUser null and reads no user fields, so any bytes
				// after the unused int mark the packet illegal.
				if (0 == result)
				{
					baseUser = new BaseUser();
					//读取info->id
					int idLength = buffer.readInt();
					String id = buffer.readString(idLength);
					baseUser.setUserId(id);
					//读取info->name
					int nameLen = buffer.readInt();
					String name = buffer.readString(nameLen);
					baseUser.setName(name);
					//读取info->avatar
					int avatarLen = buffer.readInt();
					String avatarUrl = buffer.readString(avatarLen);
					baseUser.setAvatar(avatarUrl);
					//读取info->type，不使用
					buffer.readInt();
					//读取info->shopId
					int shopLen = buffer.readInt();
					String infoShopId = buffer.readString(shopLen);
					// The shop id inside the user block replaces the one read at the start of the
					// body.
					res.setShop_id(infoShopId);
					baseUser.setShopId(infoShopId);
					if (!TextUtils.isEmpty(infoShopId)) {
						baseUser.setType(1);
					} else {
						baseUser.setType(0);
					}
					
					//读取info->shopName
					int shopNameLen = buffer.readInt();
					String shopName = buffer.readString(shopNameLen);
					baseUser.setShopName(shopName);
					//读取info->fl
					int fromSite = buffer.readInt();
					baseUser.setSourceType(fromSite);
					//读取info->time
					int commuteTime = buffer.readInt();
					baseUser.setMessageDate(commuteTime);
					baseUser.setMessageTempDate(commuteTime);
				}
				res.setBaseUser(baseUser);
				//如果解析无误，则把res包缓存到成员变量mResponse中
				mResponse = res;
				//若解析后的buffer还有字节，说明不是合法的协议包
				if (buffer.available() > 0){
					isLegalProtocol = false;
					mResponse = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isLegalProtocol = false;
			mResponse = null;
		}
	}
	

	/**
	 * @side client
	 * @return IMByteSendStream
	 * @brief 打包
	 * @details 该函数将一个请求消息按照特定的协议进行数据包装
	 */
	@Override
	public IMByteSendStream encode() {
		IMByteSendStream packet = null;
		try {
			Header header = mRequest.getHeader();
			IMByteSendStream headerStream = header.encode();
			String shop_id = ((CustomServiceRequest)mRequest).getShop_id();
			int service_type = ((CustomServiceRequest)mRequest).getService_type();
			//如果shop_id为空，直接将packet赋为null返回
			if (null == shop_id){
				return packet;
			} else{
				// Capacity is the header size, 4 bytes ahead of the shop id, its character count
				// and 4 bytes for service_type; a 20-byte header with shop id "12345" gives 20 + 4
				// + 5 + 4 = 33.
				packet = new IMByteSendStream(headerStream.size() + 4 + shop_id.length() + 4);
				packet.writeSendStream(headerStream);
				packet.writeString(shop_id);
				packet.writeInt(service_type);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			packet = null;
		}
        return packet;
	}
}
